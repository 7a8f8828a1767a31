#!/bin/sh
# Run by Maven (generate-sources): unpacks each aar, puts its classes where javac and the tests see
# them, makes R.java and the resource apk with Debian's aapt, and tells Robolectric where they are.
set -e
T=$(pwd)/target
mkdir -p "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
RES="" PKGS="com.mellalix.payment.kit"
for aar in "$T"/aars/*.aar; do
    d=${aar%.aar}/
    [ -d "$d" ] || unzip -qo "$aar" -d "$d"
    for jar in "$d"classes.jar "$d"libs/*.jar; do
        [ -f "$jar" ] && (cd "$T/classes" && unzip -qo "$jar")
    done
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    PKGS="$PKGS:$pkg"
    case "$pkg" in androidx.*) ;; *) [ -d "$d/res" ] && RES="$RES -S $d/res" ;; esac
done
rm -f "$T/generated-sources/r/com/galretra/s3k/Manifest.java"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES \
    -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" \
    --extra-packages "$PKGS" -F "$T/resources.ap_"
rm -f "$T/generated-sources/r/com/galretra/s3k/Manifest.java"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_merged_assets=$(pwd)/src/main/assets
android_custom_package=com.galretra.s3k
PROPS
