#!/usr/bin/env bash
# Called by Maven in generate-sources: unpacks every AAR dependency (their classes go into
# target/classes, where the compiler and surefire see them) and runs Debian's aapt over the app's
# resources and the AARs' resources, which writes R.java for the app and each library and the
# resource package that Robolectric reads.
set -euo pipefail
T=${1:-target}
mkdir -p $T/aars $T/classes $T/generated-sources/r
res_args=()
packages=()
IFS=: read -ra aars < $T/aars.txt || true
for aar in "${aars[@]}"; do
  [ -f "$aar" ] || continue
  dir=$T/aars/$(basename "$aar" .aar)
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d $T/classes -x 'META-INF/*' 2>/dev/null || true
    done
    if [ -d "$dir/res" ]; then
      # aapt v1 rejects <id name=".."/> and does not know android:lStar (API 31).
      find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i \
        -e 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|g' \
        -e 's|<attr name="android:lStar"/>|<attr name="android_lStar" format="float"/>|g' {} +
    fi
  fi
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r ${extra:+--extra-packages "$extra"} \
  -F $T/resources.ap_
