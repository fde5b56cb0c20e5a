#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the support library's AARs, puts their
# classes on the class path (target/classes; the test-only ones in target/test-classes), links the
# app's resources with the libraries' by Debian's aapt2 into target/resources.apk and the R classes
# with constant ids, and writes the test_config.properties through which Robolectric finds them.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar-unpacked" "$T/res-flat" "$T/generated-sources/r"
mkdir -p "$T/aar-unpacked" "$T/res-flat" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"

overlays=()
packages=()
unpack() { # $1: folder of AARs in repository layout, $2: where their classes go
    [ -d "$1" ] || return 0
    for aar in $(cd "$1" && find . -name '*.aar' | sort); do
        dir="$T/aar-unpacked/${aar%.aar}"
        mkdir -p "$dir"
        python3 -m zipfile -e "$1/$aar" "$dir"
        if [ -f "$dir/classes.jar" ]; then python3 -m zipfile -e "$dir/classes.jar" "$2"; fi
        if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
            flat="$T/res-flat/$(echo "${aar#./}" | tr '/' '_').zip"
            aapt2 compile --dir "$dir/res" -o "$flat"
            overlays+=(-R "$flat")
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
        fi
    done
}
unpack "$T/aar" "$T/classes"
unpack "$T/aar-test" "$T/test-classes"

aapt2 compile --dir src/main/res -o "$T/res-flat/app.zip"
extra=$(IFS=:; echo "${packages[*]}")
aapt2 link -I "$FRAMEWORK" --manifest src/main/AndroidManifest.xml -A src/main/assets \
    -o "$T/resources.apk" --java "$T/generated-sources/r" --auto-add-overlay \
    --extra-packages "$extra" "$T/res-flat/app.zip" "${overlays[@]}"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.apk
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.liu.animal.sound
EOF
