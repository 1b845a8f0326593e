#!/bin/sh
# Expands the AARs that maven-dependency-plugin copied to target/aar (main) and
# target/aar-test (test only), puts their classes into target/classes and
# target/test-classes, then runs Debian's aapt over the app's res and every AAR's
# res: R.java for the app package, the SDK's R package and every AAR package, plus
# the resources apk, and writes Robolectric's com/android/tools/test_config.properties.
# usage: aapt.sh <basedir> <build dir> [more:R:packages of the app's own code]
set -eu
B=$1; T=$2; PKGS=${3:+:$3}
FW=/usr/share/android-framework-res/framework-res.apk
RES="-S $B/src/main/res"; ASSETS=""
[ -d "$B/src/main/assets" ] && ASSETS="-A $B/src/main/assets"
for kind in aar aar-test; do
  out=$T/classes; [ $kind = aar-test ] && out=$T/test-classes
  for f in "$T/$kind"/*.aar; do
    [ -e "$f" ] || continue
    d=${f%.aar}; rm -rf "$d"; unzip -qo "$f" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -e "$j" ]; then unzip -qo "$j" -d "$out"; fi
    done
    [ $kind = aar ] || continue
    if [ -d "$d/res" ]; then
      RES="$RES -S $d/res"
      # aapt2-only <id name=../> in newer AARs; aapt wants <item type="id" ../>
      grep -rl '<id name=' "$d/res" | xargs -r sed -i 's/<id name=/<item type="id" name=/g'
    fi
    p=$(grep -o ' package="[^"]*"' "$d/AndroidManifest.xml" | head -n1 | cut -d'"' -f2)
    [ -z "$p" ] || PKGS="$PKGS:$p"
  done
done
mkdir -p "$T/generated-sources/r" "$T/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay \
  -M "$B/src/main/AndroidManifest.xml" $RES $ASSETS -I "$FW" \
  -J "$T/generated-sources/r" --extra-packages "${PKGS#:}" \
  -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
P
