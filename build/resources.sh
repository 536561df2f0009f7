#!/usr/bin/env bash
# Puts the AARs' classes on the class paths and makes R and the resource package
# (target/resources.ap_, read by Robolectric) with Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
mkdir -p "$T/aar" "$T/classes" "$T/test-classes" "$T/generated-sources/r"
res=()
pkgs=com.shockwave.pdfium
for a in "$T"/aars/*.aar "$T"/test-aars/*.aar; do
  [[ $a == */test-aars/* && -f $T/aars/$(basename "$a") ]] && continue
  d=$T/aar/$(basename "$a" .aar)
  [ -d "$d" ] || unzip -qo "$a" -d "$d"
  if [ -f "$T/aars/$(basename "$a")" ]; then
    out=$T/classes
    [ -d "$d/res" ] && res+=(-S "$d/res")
    pkgs="$pkgs:$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)"
  else
    out=$T/test-classes
  fi
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$out"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" -F "$T/resources.ap_" --extra-packages "$pkgs"
