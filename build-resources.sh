#!/usr/bin/env bash
# Unpacks the support library's AARs and runs Debian's aapt over the app's and their resources.
# "main": classes onto target/classes, R.java for every package, target/resources.ap_.
# "test": the test-scope AARs' classes onto target/test-classes, plus Robolectric's test_config.
set -e
target=$PWD/target
unpack() { # $1 aar folder, $2 class output
    for aar in "$1"/*.aar; do
        dir=$target/unpacked/$(basename "$aar" .aar)
        rm -rf "$dir" && mkdir -p "$dir" "$2"
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            if [ -f "$jar" ]; then unzip -qo "$jar" -d "$2" -x 'META-INF/*'; fi
        done
    done
}
if [ "$1" = main ]; then
    unpack "$target/aar" "$target/classes"
    packages=() res=()
    for aar in "$target"/aar/*.aar; do
        dir=$target/unpacked/$(basename "$aar" .aar)
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
        if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
    done
    mkdir -p "$target/generated-sources/r"
    aapt package -f -m --auto-add-overlay --extra-packages "$(IFS=:; echo "${packages[*]}")" \
        -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
        -I /usr/share/android-framework-res/framework-res.apk \
        -J "$target/generated-sources/r" -F "$target/resources.ap_"
else
    unpack "$target/test-aar" "$target/test-classes"
    mkdir -p "$target/test-classes/com/android/tools"
    printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' "$PWD/src/main/AndroidManifest.xml" \
        "$target/resources.ap_" > "$target/test-classes/com/android/tools/test_config.properties"
fi
