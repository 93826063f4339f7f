#!/usr/bin/env bash
# Runs before compile: puts each AAR's classes on the class path, makes R for the app, the core
# package and every AAR with one Debian aapt run, and tells Robolectric where the resources are.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
AARS=$T/aars
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r src/main/assets

if [ ! -f $T/aars.unpacked ]; then
  find $AARS -name '*.aar' | while read -r aar; do
    mkdir -p "${aar%.aar}" && unzip -o -q "$aar" -d "${aar%.aar}"
  done
  find $AARS -name classes.jar -o -path '*/libs/*.jar' | while read -r jar; do
    unzip -o -q "$jar" -d $T/classes -x 'META-INF/*' || [ $? = 11 ]
  done
  touch $T/aars.unpacked
fi

res=() pkgs=com.valranor.android.core
for m in $(find $AARS -name AndroidManifest.xml | grep -v '/androidx/' | sort); do
  d=$(dirname "$m")
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pkgs+=:$(grep -o 'package="[^"]*"' "$m" | head -1 | cut -d'"' -f2)
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r -F $T/piggiebank.ap_ --extra-packages "$pkgs"

cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$PWD/$T/piggiebank.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.fenberen.piggiebank
P
