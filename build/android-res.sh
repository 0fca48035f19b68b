#!/bin/bash
# Android steps of the Maven build (run by maven-antrun-plugin in generate-sources).
#   build/android-res.sh BASEDIR
# Inputs : BASEDIR/src/main/{AndroidManifest.xml,res,assets}; the app's R ids to keep
#          (hand-written src/main/java/<app pkg>/R.java, or a file named by $R_PINS in the
#          same "public static int name = value;" form); AAR files that
#          maven-dependency-plugin copied to target/aar-files/{main,test}/*.aar.
# Does   : unpacks each AAR to target/aars/{main,test}/NAME/, rewrites the few library
#          resource spellings Debian's aapt can't read, merges every classes.jar and
#          libs/*.jar into target/classes (test AARs: target/test-classes), compiles all
#          resources into one apk with the app's ids pinned, writes R classes.
# Outputs: target/generated-sources/r/**/R.java, target/resources.ap_,
#          target/generated-test-resources/com/android/tools/test_config.properties
# Env    : RES_TOOL=aapt2|aapt (default aapt2: it can keep any id layout; aapt v1 insists
#          that type 0x01 is attr), FRAMEWORK_RES (default Debian's framework-res.apk, API 29),
#          R_PINS (ids to keep when the app has no hand-written R),
#          EXTRA_R_PACKAGES (colon list: more packages that get a full R, e.g. code that
#          uses "R." from another package of the app).
set -euo pipefail
BASE=$(cd "${1:-.}" && pwd)
T=$BASE/target
TOOL=${RES_TOOL:-aapt2}
FRAMEWORK=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=$BASE/src/main/AndroidManifest.xml
APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)
HAND_R=$BASE/src/main/java/${APP_PKG//.//}/R.java

for c in "$TOOL" unzip; do
  command -v "$c" >/dev/null || { echo "android-res.sh: $c not found (apt-get install aapt android-framework-res unzip)" >&2; exit 1; }
done
[ -f "$FRAMEWORK" ] || { echo "android-res.sh: $FRAMEWORK missing (apt-get install android-framework-res)" >&2; exit 1; }

# 0. Unpack AARs; their classes onto the class paths (Maven puts no AAR on a class path).
rm -rf "$T/aars" && mkdir -p "$T/aars" "$T/classes" "$T/test-classes"
for kind in main test; do
  dest=$T/classes; [ $kind = test ] && dest=$T/test-classes
  for aar in "$T/aar-files/$kind"/*.aar; do
    [ -e "$aar" ] || continue
    d=$T/aars/$kind/$(basename "$aar" .aar); mkdir -p "$d"
    unzip -q -o "$aar" 'classes.jar' 'libs/*.jar' 'res/*' 'AndroidManifest.xml' 'R.txt' -d "$d" 2>/dev/null || true
    if [ -d "$d/res" ]; then
      # spellings of aapt2-era AARs that Debian's aapt (v1) rejects; harmless for aapt2:
      # <id name=".."/>, a format on an android: attr, a fraction in <dimen>
      find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i \
        -e 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="\(android:[^"]*\)"#<attr name="\1"#g' \
        -e 's#<dimen name="\([^"]*\)">\([0-9.]*%\)</dimen>#<item type="dimen" name="\1">\2</item>#g' {} +
      # <macro> (material >= 1.6): neither Debian tool knows macros; inline them, drop the definitions
      if grep -rqs '<macro ' "$d/res"; then
        grep -rhos '<macro name="[^"]*">[^<]*</macro>' "$d/res" \
          | sed -e 's#<macro name="\([^"]*\)">\([^<]*\)</macro>#\1 \2#' \
          | awk '{ v = $2; gsub(/[&#\\]/, "\\\\&", v); printf "s#@macro/%s\\([^A-Za-z0-9_]\\)#%s\\1#g\n", $1, v }' > "$d/macros.sed"
        find "$d/res" -name '*.xml' -exec sed -i -f "$d/macros.sed" -f "$d/macros.sed" -e '/<macro name=/d' {} +
      fi
      # aapt v1 also rejects forward references to ids declared further down a layout
      [ "$TOOL" = aapt ] && find "$d/res" -name '*.xml' -not -path '*/values*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    fi
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -e "$j" ] && unzip -q -o "$j" -d "$dest"
    done
  done
done

GEN=$T/generated-sources/r
PINS=$T/generated-res/pins
rm -rf "$GEN" "$PINS" "$T/aapt2" && mkdir -p "$GEN" "$PINS/values" "$T/aapt2"

# 1. The ids to keep: "type name 0x7f......" lines from the hand-written R (or $R_PINS).
PIN_SRC=${R_PINS:-$HAND_R}
: > "$T/r-pins.txt"
if [ -f "$PIN_SRC" ]; then
  awk '
    /static final class [a-z_]+/ { match($0, /class [a-z_]+/); type = substr($0, RSTART + 6, RLENGTH - 6) }
    /static (final )?int [A-Za-z0-9_]+ *= *[0-9]+;/ {
      match($0, /int [A-Za-z0-9_]+/); name = substr($0, RSTART + 4, RLENGTH - 4)
      match($0, /= *[0-9]+/); val = substr($0, RSTART + 1, RLENGTH - 1) + 0
      printf "%s %s 0x%08x\n", type, name, val
    }' "$PIN_SRC" > "$T/r-pins.txt"
fi

# 2. Library resource dirs and packages, from every unpacked AAR.
LIB_RES=() ; PKGS=() ; declare -A RTXT=()
if [ -d "$T/aars/main" ]; then
  while IFS= read -r m; do
    d=$(dirname "$m")
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$m" | head -1)
    # a library whose R.txt is empty has no R class to give; no R.txt: keep a full R
    if [ -n "$p" ] && [ "$p" != "$APP_PKG" ] && { [ ! -f "$d/R.txt" ] || [ -s "$d/R.txt" ]; }; then
      PKGS+=("$p"); [ -f "$d/R.txt" ] && RTXT[$p]="${RTXT[$p]:-} $d/R.txt"
    fi
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then LIB_RES+=("$d/res"); fi
  done < <(find "$T/aars/main" -name AndroidManifest.xml | sort)
fi
EXTRA=$(printf '%s\n' "${PKGS[@]}" $(echo "${EXTRA_R_PACKAGES:-}" | tr : ' ') | grep . | sort -u | paste -sd: -)
APP_RES=$BASE/src/main/res; [ -d "$APP_RES" ] || APP_RES=

# 3. Compile and link everything into one package 0x7f, the app's ids pinned.
if [ "$TOOL" = aapt2 ]; then
  awk -v p="$APP_PKG" '{ printf "%s:%s/%s = %s\n", p, $1, $2, $3 }' "$T/r-pins.txt" > "$T/stable-ids.txt"
  OVERLAYS=() ; i=0
  for r in "${LIB_RES[@]}"; do          # libraries first (lowest priority), the app last
    i=$((i + 1)); aapt2 compile --dir "$r" -o "$T/aapt2/lib$i.zip"; OVERLAYS+=(-R "$T/aapt2/lib$i.zip")
  done
  if [ -n "$APP_RES" ]; then aapt2 compile --dir "$APP_RES" -o "$T/aapt2/app.zip"; OVERLAYS+=(-R "$T/aapt2/app.zip"); fi
  ASSETS=(); [ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")
  aapt2 link -o "$T/resources.ap_" -I "$FRAMEWORK" --manifest "$MANIFEST" --auto-add-overlay \
    --no-version-vectors --stable-ids "$T/stable-ids.txt" --emit-ids "$T/emitted-ids.txt" \
    --java "$GEN" ${EXTRA:+--extra-packages "$EXTRA"} "${ASSETS[@]}" "${OVERLAYS[@]}" 2>&1 \
    | grep -v '^warn: removing resource .* without required default value' >&2 || true
  [ -f "$T/resources.ap_" ] || { echo "android-res.sh: aapt2 link failed" >&2; exit 1; }
else
  # aapt v1: <public> declarations pin ids (type 0x01 must then be attr), ids.xml defines pinned ids
  { echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
    awk '{ printf "  <public type=\"%s\" name=\"%s\" id=\"%s\"/>\n", $1, $2, $3 }' "$T/r-pins.txt"
    awk '$1 == "id" { printf "  <item type=\"id\" name=\"%s\"/>\n", $2 }' "$T/r-pins.txt"
    echo '</resources>'; } > "$PINS/values/public.xml"
  S=(); [ -n "$APP_RES" ] && S+=(-S "$APP_RES")   # first -S wins: app, pins, then libraries
  S+=(-S "$PINS"); for r in "${LIB_RES[@]}"; do S+=(-S "$r"); done
  ASSETS=(); [ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")
  aapt package -f -m --auto-add-overlay --no-version-vectors -M "$MANIFEST" -I "$FRAMEWORK" \
    "${S[@]}" "${ASSETS[@]}" -J "$GEN" ${EXTRA:+--extra-packages "$EXTRA"} -F "$T/resources.ap_"
fi

# 4. Check every pinned name got its value; with a hand-written R keep it and drop the generated one.
GEN_R=$GEN/${APP_PKG//.//}/R.java
bad=0
while read -r type name hex; do
  got=$(awk -v t="$type" -v n="$name" '
    /static final class / { match($0, /class [a-z_]+/); cur = substr($0, RSTART + 6, RLENGTH - 6) }
    cur == t && $0 ~ ("int " n "=") { sub(/.*=/, ""); sub(/;.*/, ""); print; exit }' "$GEN_R")
  if [ -z "$got" ]; then echo "android-res.sh: R.$type.$name has no resource in res/" >&2; bad=1
  elif [ "$(printf '%d' "$got")" != "$(printf '%d' "$hex")" ]; then
    echo "android-res.sh: R.$type.$name kept id $hex but aapt gave $got" >&2; bad=1; fi
done < "$T/r-pins.txt"
[ $bad = 0 ] || exit 1
[ -f "$HAND_R" ] && rm -f "$GEN_R"

# 5. Trim each library R to its R.txt (what the library compiled against): javac time / 10.
for p in "${!RTXT[@]}"; do
  f=$GEN/${p//.//}/R.java
  [ -f "$f" ] && awk -v rtxt="${RTXT[$p]# }" -f "$BASE/build/r-filter.awk" "$f" > "$f.tmp" && mv "$f.tmp" "$f"
done

# 6. Robolectric's build-system API file, binary resources. 4.18.1 reads exactly these three
#    keys (org.robolectric.internal.DefaultManifestFactory); assets travel inside the apk.
TC=$T/generated-test-resources/com/android/tools
mkdir -p "$TC"
cat > "$TC/test_config.properties" <<EOF
android_resource_apk=$T/resources.ap_
android_merged_manifest=$MANIFEST
android_custom_package=$APP_PKG
EOF
echo "android-res.sh: $TOOL, $(find "$GEN" -name R.java | wc -l) R classes, $(wc -l < "$T/r-pins.txt") ids kept"
