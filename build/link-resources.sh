#!/usr/bin/env bash
# Does for the Maven build what the Android Gradle plugin does for an APK: unpacks the AARs,
# puts their classes on the class path (target/classes; test AARs in target/test-classes), links
# the app's and the libraries' resources with Debian's aapt into target/resources.ap_, writes the
# libraries' R classes, and tells Robolectric where the linked resources are.
set -euo pipefail
T=$PWD/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar/x" "$T/generated-sources/r"
mkdir -p "$T/aar/x" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"

unpack() { # aar, folder for its classes
    local d="$T/aar/x/$(basename "$1" .aar)"
    mkdir -p "$d" && (cd "$d" && jar xf "$1")
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
        [ -f "$j" ] && (cd "$2" && jar xf "$j")
    done
    echo "$d"
}

res=(-S src/main/res); packages=()
for aar in "$T"/aar/app/*.aar; do
    d=$(unpack "$aar" "$T/classes")
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        # aapt 1 reads only the long form of an id declaration.
        find "$d/res" -name '*.xml' -path '*values*' -exec sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' {} +
        res+=(-S "$d/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
done
for aar in "$T"/aar/test/*.aar; do
    [ -f "$aar" ] && unpack "$aar" "$T/test-classes" > /dev/null
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
    -I "$FRAMEWORK" -F "$T/resources.ap_" -J "$T/generated-sources/r" --extra-packages "$extra"
# The app's own R is the committed src/main/java/com/lanbeza/gardia/R.java.
rm "$T/generated-sources/r/com/lanbeza/gardia/R.java"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.lanbeza.gardia
PROPS
