#!/usr/bin/env bash
# Makes R (final ids) and the resource apk with Debian's aapt, and puts the AARs' classes on the class path.
set -euo pipefail
cd "$(dirname "$0")"
t=target; mkdir -p $t/classes $t/generated-sources/r $t/test-classes/com/android/tools
S=(); P=()
for f in $t/aar/*.aar; do n=$t/aar/$(basename "$f" .aar); mkdir -p "$n"; unzip -qo "$f" -d "$n"; done
for d in $t/aar/*/; do
  [ -f "$d/classes.jar" ] && (cd $t/classes && unzip -qo "../../$d/classes.jar" -x 'META-INF/*' || [ $? -eq 11 ])
  if [ -d "$d/res" ] && [ -n "$(ls "$d/res")" ]; then S+=(-S "$d/res"); P+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"); fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${S[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r -F $t/resources.ap_ \
  --extra-packages "$(IFS=:; echo "${P[*]}")"
cat > $t/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$(pwd)/$t/resources.ap_
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_merged_assets=$(pwd)/src/main/assets
android_custom_package=com.allenia.gamesome
P
