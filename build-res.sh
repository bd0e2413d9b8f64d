#!/bin/sh
# Part of the Maven build (generate-sources): unpacks the AARs that maven-dependency-plugin copied to
# target/aar/{compile,test}, puts their classes on the class paths, and links the app's and the
# libraries' resources with Debian's aapt (v1) into target/resources.ap_, which Robolectric loads.
set -e
T=target
FW=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && command -v unzip >/dev/null && test -f $FW || { apt-get update -qq && apt-get install -y -qq aapt android-framework-res unzip; } >/dev/null
for f in $T/aar/*/*.aar; do
  d=${f%.aar}
  [ -d "$d" ] && continue
  unzip -qo "$f" -d "$d"
  # aapt v1 knows neither <id name=".."/> nor android:lStar (API 31; framework-res is API 29)
  for v in "$d"/res/values*/*.xml; do
    [ -f "$v" ] && sed -i -E -e 's#<id name="([^"]+)"\s*/>#<item name="\1" type="id"/>#g' \
      -e 's#name="android:lStar"/>#name="android_lStar" format="float"/>#' "$v"
  done
done
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
for j in $T/aar/compile/*/classes.jar $T/aar/compile/*/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/classes; done
for j in $T/aar/test/*/classes.jar $T/aar/test/*/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/test-classes; done
res=$(for r in $T/aar/*/*/res; do printf ' -S %s' "$r"; done)
pkgs=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $T/aar/*/*/AndroidManifest.xml | sort -u | tr '\n' ':')
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res -I $FW \
  -J $T/generated-sources/r --extra-packages "$pkgs" -F $T/resources.ap_
# the app's own R is src/main/java/com/galvivo/jaqueline/R.java
rm -f $T/generated-sources/r/com/galvivo/jaqueline/R.java
javac -nowarn -d $T/classes $(find $T/generated-sources/r -name R.java)
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$PWD/$T/resources.ap_" "$PWD/src/main/AndroidManifest.xml" \
  > $T/test-classes/com/android/tools/test_config.properties
