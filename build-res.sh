#!/bin/sh
# Compiles src/main/res with aapt2 (ids kept stable from R.java) and tells Robolectric where the result is.
set -e
mkdir -p target/res target/test-classes/com/android/tools target/aar
(cd target/aar && unzip -o -q monitor-1.8.0.aar classes.jar)
awk '/public static final class/{t=$5} /public static final int/{split($5,a,"=|;"); n=a[1]; if (t=="style") gsub("_",".",n); print "eu.jalberio.sc2bo:" t "/" n " = " a[2]}' src/main/java/eu/jalberio/sc2bo/R.java > target/res/ids.txt
rm -f target/res/res.zip
aapt2 compile --dir src/main/res -o target/res/res.zip
aapt2 link target/res/res.zip --manifest src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk --stable-ids target/res/ids.txt -A src/main/assets -o target/res/resources.ap_ --warn-manifest-validation $AAPT_EXTRA
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$PWD/target/res/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > target/test-classes/com/android/tools/test_config.properties
