#!/usr/bin/env bash
# Builds the app and runs the tests: ./build/build.sh [maven goals...] (default: test).
# ./build/build.sh start starts the app (StartApp) and writes target/screenshot.png.
# Maven resolves system-scoped jars before any plugin runs, so the Android libraries are fetched and
# unpacked here first: their classes go into target/aar/classes.jar, their res/ is compiled with the
# app's by Debian's aapt, which also writes R and the resource apk that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
AAR=$T/aar
if [ ! -f "$AAR/classes.jar" ] || [ build/aars.xml -nt "$AAR/classes.jar" ]; then
  rm -rf "$AAR"
  mvn -q -B -f build/aars.xml dependency:copy-dependencies -DoutputDirectory="$AAR/files" -DincludeTypes=aar
  mkdir -p "$AAR/classes"
  for f in "$AAR"/files/*.aar; do
    d=$AAR/x/$(basename "$f" .aar)
    mkdir -p "$d" && unzip -q -o "$f" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -q -o "$j" -d "$AAR/classes"
    done
  done
  (cd "$AAR/classes" && jar cf ../classes.jar .)
fi
RES=() PKGS=()
for d in "$AAR"/x/*; do
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && RES+=(-S "$d/res")
  PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
rm -rf "$T/generated-sources/r" && mkdir -p "$T/generated-sources/r" "$T/test-config/com/android/tools"
aapt package -f -m --auto-add-overlay -J "$T/generated-sources/r" -M src/main/AndroidManifest.xml \
  -S src/main/res "${RES[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${PKGS[*]}")" -F "$T/resources.ap_"
cat > "$T/test-config/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.garrorel.pcradip
PROPS
[ "${1:-}" = start ] && set -- test -Dtest=StartApp
mvn -B "${@:-test}"
