#!/usr/bin/env bash
# Android part of the build, run by Maven in generate-sources:
# unpacks the AARs and apklibs that Maven copied, puts their classes on the class path, makes R with Debian's aapt
# and writes the resource APK and the config through which Robolectric finds it.
set -euo pipefail
base=$1 target=$2
aar=$target/aar
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"

for scope in main test; do
  out=$target/classes; [ "$scope" = test ] && out=$target/test-classes
  for archive in "$aar/$scope"/*.aar "$aar/$scope"/*.apklib; do
    [ -f "$archive" ] || continue
    rm -rf "${archive%.*}" && unzip -qo "$archive" -d "${archive%.*}"
  done
  for jar in "$aar/$scope"/*/classes.jar "$aar/$scope"/*/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
  done
done

res=(-S "$base/src/main/res") packages=(com.mivezo.lib)
for lib in "$aar"/main/*/; do
  [ -d "$lib/res" ] && [ -n "$(find "$lib/res" -type f | head -1)" ] || continue
  res+=(-S "$lib/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$lib/AndroidManifest.xml" | head -1)")
done
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J "$target/generated-sources/r" -F "$target/resources.apk"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.apk
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=com.renlerio.szsapk
PROPS
