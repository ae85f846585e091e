#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): puts the AARs' classes on the class path, makes R and the
# resource package that Robolectric reads with Debian's aapt (test-only AARs: classes into test-classes), and builds the native NFC stand-in from stubs/.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools" "$T/native"
res=(-S src/main/res)
pkgs=cn.net.allario.android.appsdk
for aar in $(find "$T/aar" -name '*.aar' | sort); do
  dir=${aar%.aar}
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then rm -rf "$dir"; mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"; fi
  manifest=$dir/AndroidManifest.xml
  if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d "$T/classes"; fi
  if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
  pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -1)"
done
for aar in $(cd "$T/aar-test" && find . -name '*.aar'); do
  if [ ! -f "$T/aar/$aar" ]; then unzip -qo -d "$T/test-classes" "$T/aar-test/$aar" classes.jar && unzip -qo "$T/test-classes/classes.jar" -d "$T/test-classes" && rm "$T/test-classes/classes.jar"; fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" -F "$T/resources.ap_" \
  --extra-packages "$pkgs"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=cn.net.allario.activity
PROPS
if [ -f stubs/nfc/jft_nfc_stub.c ]; then
  jh=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
  gcc -shared -fPIC -O2 -I"$jh/include" -I"$jh/include/linux" -o "$T/native/libJftNfcSdk_V2_0.so" stubs/nfc/jft_nfc_stub.c
fi
