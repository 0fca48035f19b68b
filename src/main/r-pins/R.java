package tech.renrezo.livetalk;

public final class R {
  private R() {}

  public static final class anim {
    public static int a = 2130772016;

    private anim() {}
  }

  public static final class color {
    public static int a = 2131100537;

    public static int b = 2131100538;

    public static int c = 2131100539;

    private color() {}
  }

  public static final class dimen {
    public static int a = 2131165380;

    private dimen() {}
  }

  public static final class drawable {
    public static int a = 2131230847;

    public static int b = 2131230856;

    public static int c = 2131230927;

    public static int d = 2131230928;

    public static int e = 2131230929;

    public static int f = 2131230950;

    public static int female_avatar = 2131230968;

    public static int male_avatar = 2131230971;

    public static int i = 2131230979;

    public static int j = 2131230980;

    public static int k = 2131231222;

    public static int l = 2131231234;

    public static int m = 2131231245;

    private drawable() {}
  }

  public static final class id {
    public static int action_delete_account = 2131361844;

    public static int b = 2131361845;

    public static int c = 2131361846;

    public static int d = 2131361857;

    public static int e = 2131361858;

    public static int action_share = 2131361860;

    public static int action_licences = 2131361861;

    public static int h = 2131361862;

    public static int action_game_zone = 2131361869;

    public static int action_privacy_policy = 2131361870;

    public static int action_rewards_spin = 2131361871;

    public static int action_terms = 2131361873;

    public static int m = 2131361882;

    public static int n = 2131361920;

    public static int o = 2131361928;

    public static int p = 2131361943;

    public static int q = 2131361944;

    public static int r = 2131361945;

    public static int s = 2131361946;

    public static int t = 2131361949;

    public static int u = 2131361951;

    public static int v = 2131361954;

    public static int w = 2131361955;

    public static int guestButtonId = 2131361956;

    public static int y = 2131361968;

    public static int z = 2131361978;

    public static int A = 2131362024;

    public static int B = 2131362026;

    public static int C = 2131362108;

    public static int D = 2131362111;

    public static int E = 2131362112;

    public static int F = 2131362113;

    public static int G = 2131362125;

    public static int adContainer = 2131362128;

    public static int I = 2131362138;

    public static int J = 2131362139;

    public static int profileImage = 2131362140;

    public static int genderText = 2131362141;

    public static int M = 2131362172;

    public static int N = 2131362175;

    public static int O = 2131362183;

    public static int adIconView = 2131362188;

    public static int Q = 2131362202;

    public static int R = 2131362216;

    public static int S = 2131362218;

    public static int T = 2131362219;

    public static int U = 2131362536;

    public static int profileIdText = 2131362542;

    public static int W = 2131362560;

    public static int X = 2131362561;

    public static int Y = 2131362562;

    public static int Z = 2131362633;

    public static int a0 = 2131362634;

    public static int b0 = 2131362665;

    public static int guestPanelView = 2131362673;

    public static int d0 = 2131362676;

    public static int e0 = 2131362707;

    public static int welcomeText = 2131362727;

    private id() {}
  }

  public static final class layout {
    public static int a = 2131558428;

    public static int b = 2131558431;

    public static int c = 2131558432;

    public static int d = 2131558433;

    public static int activity_profile = 2131558434;

    public static int f = 2131558435;

    public static int g = 2131558466;

    public static int h = 2131558496;

    public static int i = 2131558499;

    public static int j = 2131558505;

    private layout() {}
  }

  public static final class menu {
    public static int a = 2131689473;

    public static int menu_profile = 2131689474;

    private menu() {}
  }

  public static final class mipmap {
    public static int a = 2131755008;

    private mipmap() {}
  }

  public static final class raw {
    public static int a = 2131886080;

    public static int b = 2131886081;

    public static int c = 2131886082;

    public static int d = 2131886083;

    public static int e = 2131886084;

    public static int f = 2131886085;

    public static int g = 2131886086;

    private raw() {}
  }

  public static final class string {
    public static int a = 2131951652;

    public static int b = 2131951653;

    public static int app_name = 2131951654;

    public static int d = 2131951656;

    public static int e = 2131951671;

    public static int licences_url = 2131951879;

    public static int g = 2131951971;

    public static int h = 2131952057;

    public static int privacy_policy_url = 2131952210;

    public static int terms_url = 2131952231;

    private string() {}
  }

  public static final class style {
    public static int a = 2132017170;

    public static int b = 2132018357;

    private style() {}
  }

  public static final class xml {
    public static int a = 2132148229;

    private xml() {}
  }
}
