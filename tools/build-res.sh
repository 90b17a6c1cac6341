# Unpacks the AARs copied to target/aar-files, puts their classes into target/classes, links the app's
# and the AARs' resources with Debian's aapt into target/resources.ap_ and the R.java files of every
# package, and writes the Robolectric config that points at them. A resource error fails the build.
set -e
T=target
mkdir -p $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
rm -rf $T/aars
for f in $T/aar-files/*.aar; do
  n=$(basename $f .aar); mkdir -p $T/aars/$n; unzip -q -o $f -d $T/aars/$n
  if [ -f $T/aars/$n/classes.jar ]; then unzip -q -o $T/aars/$n/classes.jar -d $T/classes -x 'META-INF/*'; fi
done
python3 tools/prep-res.py $T/aars $T/aar-res
S=""; P=""
for d in $T/aar-res/*; do S="$S -S $d"; P="$P:$(grep -o 'package="[^"]*"' $T/aars/$(basename $d)/AndroidManifest.xml | cut -d'"' -f2)"; done
if ! aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r --extra-packages ${P#:} \
  -F $T/resources.ap_ > $T/aapt.log 2>&1; then
  grep -v "nothing matches overlay" $T/aapt.log; exit 1
fi
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.bradetro.chat
P
