#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to OUT/aars (classes into OUT/classes, test-only ones into
# OUT/test-classes), runs Debian's aapt for R of the app and of each library package, and writes the
# test_config.properties through which Robolectric finds the manifest and resources.
set -euo pipefail
out=$1
root=$(cd "$(dirname "$0")/.." && pwd)
fw=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$out/aar" "$out/classes" "$out/test-classes/com/android/tools" "$out/generated-sources/r"
res=() pkgs=()
for a in "$out"/aars/*.aar; do
  n=$(basename "$a" .aar); d="$out/aar/$n"
  if [ ! -d "$d" ] || [ "$a" -nt "$d" ]; then rm -rf "$d"; mkdir -p "$d"; (cd "$d" && unzip -qo "$a"); fi
  case "$n" in androidx.test*|org.robolectric*) dest="$out/test-classes" ;; *) dest="$out/classes" ;; esac
  for j in "$d/classes.jar" "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$dest"; done
  case "$dest" in *test-classes) continue ;; esac
  [ -d "$d/res" ] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && [ -d "$d/res" ] && pkgs+=("$p")
done
assets=(); [ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -S "$root/src/main/res" "${res[@]}" "${assets[@]}" \
  -M "$root/src/main/AndroidManifest.xml" -I "$fw" -J "$out/generated-sources/r" \
  -F "$out/resources.ap_" --extra-packages "$extra"
rm -f "$out/generated-sources/r/cn/torvenia/app/ui/Manifest.java"  # the project keeps its own copy (ui/Manifest.java)
cat > "$out/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=cn.torvenia.app.ui
P
