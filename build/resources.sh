#!/usr/bin/env bash
# Puts the AARs' classes on the class path and runs Debian's aapt, which makes the app's R, the
# R classes of the four AARs with resources and the resource table that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/classes $t/test-libs $t/aar-res $t/generated-sources/r
for a in $t/aars/*.aar; do
  n=$(basename "$a" .aar)
  d=$t/aar-res/$n
  case "$n" in
    androidx.test.*) unzip -qo "$a" classes.jar -d $t/test-libs/$n ;;
    *) rm -rf "$d"; mkdir -p "$d"; unzip -qo "$a" classes.jar 'res/*' -d "$d" 2>/dev/null || true
       # the stand-in in stubs/ replaces the slider's TextSliderView
       unzip -qo "$d/classes.jar" -x 'META-INF/*' 'com/daimajia/slider/library/SliderTypes/TextSliderView*' -d $t/classes 2>&1 | grep -v "not matched" || true ;;
  esac
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res \
  -S $t/aar-res/com.android.support.support-compat-28.0.0/res \
  -S $t/aar-res/com.android.support.support-media-compat-28.0.0/res \
  -S $t/aar-res/com.android.support.coordinatorlayout-28.0.0/res \
  -S $t/aar-res/com.daimajia.slider.library-1.1.5/res \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -J $t/generated-sources/r -F $t/resources.ap_ \
  --extra-packages android.support.compat:android.support.mediacompat:android.support.coordinatorlayout:com.daimajia.slider.library
# the app keeps its own Manifest class; aapt's copies are not needed
find $t/generated-sources/r -name Manifest.java -delete
