#!/usr/bin/env bash
# What Gradle's Android plugin would do, run by Maven: fetches splash-view (npm) and the AARs, unpacks
# their classes, compiles all resources with Debian's aapt (R classes, the APK that Robolectric reads).
set -euo pipefail
t=target g=target/generated-sources/android s=node_modules/react-native-splash-view/android
[ -d $s ] || npm ci --legacy-peer-deps --ignore-scripts
# Maven puts no AAR on a class path, and POMs name AARs as jars: each is fetched alone (the last marks all).
[ -f $t/aar/monitor-1.8.0.aar ] || for c in com.facebook.react:react-android:0.79.7:aar:release com.facebook.fbjni:fbjni:0.7.0 \
  com.facebook.soloader:soloader:0.12.1 com.facebook.fresco:fbcore:3.6.0 androidx.appcompat:appcompat:1.7.0 \
  androidx.appcompat:appcompat-resources:1.7.0 androidx.activity:activity:1.7.0 androidx.arch.core:core-runtime:2.2.0 \
  androidx.core:core:1.13.0 androidx.fragment:fragment:1.5.4 androidx.lifecycle:lifecycle-runtime:2.6.2 \
  androidx.lifecycle:lifecycle-viewmodel:2.6.1 androidx.lifecycle:lifecycle-viewmodel-savedstate:2.6.1 \
  androidx.savedstate:savedstate:1.2.1 androidx.tracing:tracing:1.1.0 androidx.vectordrawable:vectordrawable:1.1.0 \
  androidx.test:monitor:1.8.0; do
  mvn -q -B dependency:copy -Dartifact=$c$([[ $c == *:aar:* ]] || echo :aar) -DoutputDirectory=$t/aar
done
mkdir -p $g/com/splashview $t/classes $t/splash
res=() pkgs=com.splashview
for a in $t/aar/*.aar; do
  d=${a%.aar}
  rm -rf $d && unzip -qo $a -d $d && unzip -qo $d/classes.jar -d $t/classes
  # aapt 1 knows API 29 only: no <id> tag, no android:lStar.
  [ -d $d/res ] && find $d/res -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g; s/android:lStar/lStar/g' {} + && res+=(-S $d/res)
  [ -s $d/R.txt ] && pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)
done
# Splash-view for the new architecture; its refs.xml would hide the app's launch_screen.
cp -r $s/src/main/java/. $s/src/newarch/java/. $s/generated/java/. $g/
rm -rf $t/splash/res && cp -r $s/src/main/res $t/splash/ && rm $t/splash/res/values/refs.xml
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -S $t/splash/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $g --extra-packages $pkgs -F $t/app.ap_
echo 'package com.splashview; public final class BuildConfig { public static final boolean IS_NEW_ARCHITECTURE_ENABLED = true; }' \
  > $g/com/splashview/BuildConfig.java
