#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied (classes into target/classes or target/test-classes,
# resources for aapt), then runs Debian's aapt over the app's res and every AAR's res to make R and resources.ap_.
# usage: android-prepare.sh TARGET_DIR FRAMEWORK_RES_APK
set -euo pipefail
T=$1; FW=$2; BASE=$(cd "$(dirname "$0")/.." && pwd)
STAMP=$T/aars/.stamp
sum=$( (ls -l "$T"/aars/main "$T"/aars/test; find "$BASE/src/main/res" "$BASE/src/main/AndroidManifest.xml" -type f -exec md5sum {} + 2>/dev/null) | md5sum)
if [ -f "$STAMP" ] && [ "$(cat "$STAMP")" = "$sum" ] && [ -f "$T/resources.ap_" ]; then exit 0; fi
rm -rf "$T/classes" "$T/test-classes" "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/classes" "$T/test-classes" "$T/aar" "$T/generated-sources/r"
# attributes of the manifest framework that Debian's framework-res (API 29) lacks
FWATTRS=$(aapt dump resources "$FW" | sed -n 's/.*android:attr\/\([A-Za-z_]*\):.*/\1/p' | sort -u)
uz() { unzip -qo "$@" || [ $? -eq 11 ]; }  # 11: an excluded name that is absent
pkgs=(); resdirs=()
for kind in main test; do
  out=$T/classes; [ $kind = test ] && out=$T/test-classes
  for aar in "$T"/aars/$kind/*.aar; do
    [ -e "$aar" ] || continue
    d=$T/aar/$(basename "$aar" .aar)
    mkdir -p "$d"; uz "$aar" -x 'jni/*' -d "$d"
    [ -f "$d/classes.jar" ] && uz "$d/classes.jar" -x 'META-INF/MANIFEST.MF' -d "$out"
    for j in "$d"/libs/*.jar; do [ -e "$j" ] && uz "$j" -x 'META-INF/MANIFEST.MF' -d "$out"; done
    if [ $kind = main ] && [ -f "$d/R.txt" ]; then
      p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
      [ -n "$p" ] && pkgs+=("$p")
      if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        find "$d/res" -path '*values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
        for a in $(grep -rhoE '<attr name="android:[A-Za-z_]+"' "$d/res" | sed -E 's/.*android:([A-Za-z_]+)"/\1/' | sort -u); do
          if ! grep -qx "$a" <<<"$FWATTRS"; then
            find "$d/res" -name '*.xml' -exec sed -i -E "s#<attr name=\"android:$a\"\s*/>#<attr name=\"android_$a\" format=\"reference|color|float|dimension|boolean|integer|string|enum\"/>#g; s#android:$a=#app_unused_$a=#g" {} +
          fi
        done
        resdirs+=(-S "$d/res")
      fi
    fi
  done
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$BASE/src/main/AndroidManifest.xml" \
  -S "$BASE/src/main/res" "${resdirs[@]}" -I "$FW" -J "$T/generated-sources/r" -F "$T/resources.ap_" \
  --extra-packages "$extra"
echo "$sum" > "$STAMP"
