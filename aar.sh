#!/bin/sh
# Build step: unpacks the AARs that Maven copied to target/aars, gathers their classes for kotlinc
# and the tests, has aapt make R for the app and every AAR, and tells Robolectric where both are.
set -e
cd target
rm -rf aar aar-classes r
mkdir -p aar aar-classes r test-classes/com/android/tools
res= pkgs=
for f in aars/*.aar; do
  d=aar/$(basename "$f" .aar)
  unzip -qo "$f" -d "$d"
  unzip -qo "$d/classes.jar" -d aar-classes
  if [ -d "$d/res" ]; then
    find "$d/res" -path '*values*' -name '*.xml' -exec sed -i 's/<id name=\("[^"]*"\) *\/>/<item type="id" name=\1\/>/g' {} +
    res="$res -S $d/res"
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  fi
done
# kotlinc 1.7 can't read the module file of androidx.test's monitor, built by a newer Kotlin; the
# tests need it at run time only.
rm -f aar-classes/META-INF/*monitor*.kotlin_module
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk -J r --extra-packages "${pkgs#:}" -F resources.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.zaltenia.twitchclips\n' \
  "$PWD/../src/main/AndroidManifest.xml" "$PWD/resources.ap_" > test-classes/com/android/tools/test_config.properties
