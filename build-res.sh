#!/usr/bin/env bash
# Run by the pom (generate-sources): unpacks each AAR that Maven copied to target/aar, puts its
# classes on the class path, patches what aapt v1 rejects, runs aapt once for the app and every
# AAR, and writes Robolectric's test config. $1 is the build folder, $2 the framework-res.apk to link against.
set -e
t=$1
rm -rf $t/aar-x
mkdir -p $t/aar-x $t/classes $t/gen $t/test-classes/com/android/tools
for a in $t/aar/*.aar; do
  n=$(basename "$a" .aar)
  unzip -qo "$a" -d $t/aar-x/$n
  for j in $t/aar-x/$n/classes.jar $t/aar-x/$n/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d $t/classes; fi
  done
done
find $t/aar-x -path '*/res/values*' -name '*.xml' -exec sed -i -E \
  -e 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' \
  -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
  -e 's#<attr format="[^"]*" (name="android:)#<attr \1#g' {} +
find $t/aar-x -path '*/res/*' -not -path '*/res/values*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
S=()
P=
for d in $t/aar-x/*; do
  if [ -d $d/res ]; then
    S+=(-S $d/res)
    if [ -f $d/res/values/values.xml ]; then
      P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)"
    fi
  fi
done
A=()
if [ -d src/main/assets ]; then A=(-A src/main/assets); fi
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$2" -S src/main/res "${S[@]}" \
  "${A[@]}" -J $t/gen -F $t/resources.ap_ --extra-packages "${P#:}"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' "$PWD/src/main/AndroidManifest.xml" \
  "$t/resources.ap_" > $t/test-classes/com/android/tools/test_config.properties
