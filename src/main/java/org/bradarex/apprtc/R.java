package org.bradarex.apprtc;

/**
 * The short resource names this package uses, mapped to the app's resources (their names in
 * tech.renrezo.livetalk.R differ where the app uses the same short name for something else).
 */
public final class R {

	private R() { }

	public static final class drawable {
		public static final int a = tech.renrezo.livetalk.R.drawable.call_a;
		public static final int b = tech.renrezo.livetalk.R.drawable.call_b;
		public static final int c = tech.renrezo.livetalk.R.drawable.call_c;
		public static final int d = tech.renrezo.livetalk.R.drawable.call_d;
		public static final int e = tech.renrezo.livetalk.R.drawable.call_e;
		public static final int f = tech.renrezo.livetalk.R.drawable.call_f;
	}

	public static final class id {
		public static final int a = tech.renrezo.livetalk.R.id.call_a;
		public static final int k = tech.renrezo.livetalk.R.id.call_k;
		public static final int m = tech.renrezo.livetalk.R.id.m;
		public static final int n = tech.renrezo.livetalk.R.id.n;
		public static final int p = tech.renrezo.livetalk.R.id.p;
		public static final int q = tech.renrezo.livetalk.R.id.q;
		public static final int r = tech.renrezo.livetalk.R.id.r;
		public static final int s = tech.renrezo.livetalk.R.id.s;
		public static final int t = tech.renrezo.livetalk.R.id.t;
		public static final int u = tech.renrezo.livetalk.R.id.u;
		public static final int v = tech.renrezo.livetalk.R.id.v;
		public static final int w = tech.renrezo.livetalk.R.id.w;
		public static final int z = tech.renrezo.livetalk.R.id.z;
		public static final int A = tech.renrezo.livetalk.R.id.A;
		public static final int B = tech.renrezo.livetalk.R.id.B;
		public static final int C = tech.renrezo.livetalk.R.id.C;
		public static final int D = tech.renrezo.livetalk.R.id.D;
		public static final int F = tech.renrezo.livetalk.R.id.F;
		public static final int G = tech.renrezo.livetalk.R.id.G;
		public static final int H = tech.renrezo.livetalk.R.id.call_H;
		public static final int J = tech.renrezo.livetalk.R.id.J;
		public static final int L = tech.renrezo.livetalk.R.id.call_L;
		public static final int M = tech.renrezo.livetalk.R.id.M;
		public static final int O = tech.renrezo.livetalk.R.id.O;
		public static final int P = tech.renrezo.livetalk.R.id.call_P;
		public static final int U = tech.renrezo.livetalk.R.id.U;
		public static final int W = tech.renrezo.livetalk.R.id.W;
		public static final int X = tech.renrezo.livetalk.R.id.X;
		public static final int Y = tech.renrezo.livetalk.R.id.Y;
		public static final int e0 = tech.renrezo.livetalk.R.id.e0;
		public static final int f0 = tech.renrezo.livetalk.R.id.call_f0;
		public static final int g0 = tech.renrezo.livetalk.R.id.call_g0;
		public static final int h0 = tech.renrezo.livetalk.R.id.call_h0;
		public static final int i0 = tech.renrezo.livetalk.R.id.call_i0;
		public static final int ad_container = tech.renrezo.livetalk.R.id.ad_container;
		public static final int ad_media = tech.renrezo.livetalk.R.id.ad_media;
		public static final int ad_headline = tech.renrezo.livetalk.R.id.ad_headline;
		public static final int ad_body = tech.renrezo.livetalk.R.id.ad_body;
		public static final int ad_call_to_action = tech.renrezo.livetalk.R.id.ad_call_to_action;
		public static final int ad_icon = tech.renrezo.livetalk.R.id.ad_icon;
		public static final int ad_price = tech.renrezo.livetalk.R.id.ad_price;
		public static final int ad_stars = tech.renrezo.livetalk.R.id.ad_stars;
		public static final int ad_store = tech.renrezo.livetalk.R.id.ad_store;
		public static final int ad_advertiser = tech.renrezo.livetalk.R.id.ad_advertiser;
		public static final int button_continue = tech.renrezo.livetalk.R.id.button_continue;
		public static final int button_please_wait = tech.renrezo.livetalk.R.id.button_please_wait;
		public static final int card_view_feedback = tech.renrezo.livetalk.R.id.card_view_feedback;
		public static final int text_view_feedback = tech.renrezo.livetalk.R.id.text_view_feedback;
		public static final int layout_feedback_responses = tech.renrezo.livetalk.R.id.layout_feedback_responses;
		public static final int text_view_timer = tech.renrezo.livetalk.R.id.text_view_timer;
		public static final int text_view_disconnected_msg = tech.renrezo.livetalk.R.id.text_view_disconnected_msg;
		public static final int text_view_name = tech.renrezo.livetalk.R.id.text_view_name;
		public static final int text_view_description = tech.renrezo.livetalk.R.id.text_view_description;
		public static final int image_view_remote_picture = tech.renrezo.livetalk.R.id.image_view_remote_picture;
		public static final int report_block_button = tech.renrezo.livetalk.R.id.report_block_button;
		public static final int image_view_blur_background = tech.renrezo.livetalk.R.id.image_view_blur_background;
	}

	public static final class layout {
		public static final int a = tech.renrezo.livetalk.R.layout.call_a;
		public static final int d = tech.renrezo.livetalk.R.layout.call_d;
		public static final int e = tech.renrezo.livetalk.R.layout.call_e;
		public static final int g = tech.renrezo.livetalk.R.layout.call_g;
		public static final int h = tech.renrezo.livetalk.R.layout.call_h;
		public static final int i = tech.renrezo.livetalk.R.layout.call_i;
		public static final int activity_call_end_alert = tech.renrezo.livetalk.R.layout.activity_call_end_alert;
		public static final int native_ad_view = tech.renrezo.livetalk.R.layout.native_ad_view;
	}

	public static final class string {
		public static final int a = tech.renrezo.livetalk.R.string.call_a;
		public static final int b = tech.renrezo.livetalk.R.string.call_b;
		public static final int c = tech.renrezo.livetalk.R.string.call_c;
		public static final int d = tech.renrezo.livetalk.R.string.call_d;
	}

	public static final class style {
		public static final int a = tech.renrezo.livetalk.R.style.call_a;
		public static final int AlertDialogTheme = tech.renrezo.livetalk.R.style.AlertDialogTheme;
	}
}
