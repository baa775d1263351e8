#!/usr/bin/env bash
# Makes the R classes and the resource apk that Robolectric reads: src/main/res and src/main/assets with the resources of each AAR
# (AndroidX), through Debian's aapt, which knows the framework of API 29 and the older resource syntax. So in a copy
# of each AAR's values: an id declared as <id> becomes <item type="id">, a framework attribute declared again with a
# format loses the format, and android:lStar (API 31) is dropped.
# Usage: resources.sh TARGET_DIR ROOT_DIR FRAMEWORK_RES_APK
set -euo pipefail
target=$1 root=$2 framework=$3
packages=com.amazon.axle.vbc:com.amazon.sentiment.library:com.amazon.wellness.connectivity:com.amazon.wellness.platform:com.amazon.wellness.playback.rnjwplayer:com.longtailvideo.jwplayer:com.longtailvideo.jwplayer.freewheel
res=$target/aar-res
rm -rf "$res" && mkdir -p "$res" "$target/generated-sources/r"
sources=()
for aar in "$target"/aar/*.aar; do
  d=${aar%.aar}
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
  name=$(basename "$d")
  cp -r "$d/res" "$res/$name"
  find "$res/$name" -path '*/values*' -name '*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
    -e '/<attr name="android:lStar"\/>/d' {} +
  sources+=(-S "$res/$name")
  packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
done
[ -d "$root/src/main/assets" ] && sources+=(-A "$root/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${sources[@]}" \
  -I "$framework" --extra-packages "$packages" -J "$target/generated-sources/r" -F "$target/resources.ap_"
