#!/bin/sh
# The Android steps Maven has no plugin for. Called by pom.xml with the target folder:
# unpacks the classes of the AARs onto the class paths, runs aapt on the manifest, res/ and
# assets/ (R.java and the resource package) and writes the test_config.properties that
# Robolectric reads.
set -e
T="$1"
B="$(cd "$(dirname "$0")/.." && pwd)"
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"

unpack() {
	d="$T/aar/x/$(basename "$1" .aar)"
	mkdir -p "$d"
	(cd "$d" && jar xf "$1")
	if [ -f "$d/classes.jar" ]; then (cd "$2" && jar xf "$d/classes.jar"); fi
}
for a in "$T"/aar/main/*.aar; do unpack "$a" "$T/classes"; done
for a in "$T"/aar/test/*.aar; do unpack "$a" "$T/test-classes"; done

# The support library reads its own R at run time: its resources go in after the app's.
aapt package -f -m --auto-add-overlay \
	--extra-packages android.support.compat:android.support.mediacompat:android.support.coordinatorlayout \
	-M "$B/src/main/AndroidManifest.xml" -S "$B/src/main/res" \
	-S "$T/aar/x/com.android.support.support-compat-28.0.0/res" -S "$T/aar/x/com.android.support.support-media-compat-28.0.0/res" \
	-S "$T/aar/x/com.android.support.coordinatorlayout-28.0.0/res" -A "$B/src/main/assets" \
	-I /usr/share/android-framework-res/framework-res.apk \
	-J "$T/generated-sources/r" -F "$T/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=jp.jalvodor.KanjiMemoryHintApp.En2
PROPS
