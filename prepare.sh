#!/bin/bash
# Unpacks the AAR dependencies (classes into target/classes, resources linked with Debian's aapt),
# and copies src/main/java into target/src less the packages the pom's build.exclude names.
set -e
T=target; A=$T/aar; mkdir -p $A $T/classes $T/generated-sources/r
rm -rf $T/src; cp -r src/main/java $T/src
for p in $1; do rm -rf "$T/src/$p"; done
S=(); PK=()
for f in $T/aar-files/*.aar; do
  n=$(basename $f .aar); d=$A/$n
  if [ ! -d $d ]; then mkdir -p $d; unzip -qo $f -d $d; fi
  (cd $T/classes && unzip -qo ../../$d/classes.jar -x 'META-INF/MANIFEST.MF') 2>/dev/null || true
  for j in $d/libs/*.jar; do [ -f "$j" ] && (cd $T/classes && unzip -qo ../../$j -x 'META-INF/MANIFEST.MF'); done
  if [ -d $d/res ] && [ -n "$(ls $d/res)" ]; then S+=(-S $d/res); PK+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)); fi
done
sed -i '/name="android:lStar"/d' $A/core-*/res/values/values.xml
sed -i -E 's#<id name="([^"]*)"[ ]*/>#<item type="id" name="\1"/>#g' $A/*/res/values/values.xml
aapt package -f -m -J $T/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res "${S[@]}" --auto-add-overlay \
  -I /usr/share/android-framework-res/framework-res.apk -A src/main/assets -F $T/resources.ap_ --extra-packages $(IFS=:; echo "${PK[*]}"):com.auto.cloud
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.zalvidor.main
android_merged_assets=$PWD/src/main/assets
P
