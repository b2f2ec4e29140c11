#!/usr/bin/env bash
# Puts the unpacked AARs' classes on the app's class path and makes R with Debian's aapt
# from src/main/res and every AAR's res (ids final). Called by the pom: tools/resources.sh <buildDir>
set -euo pipefail
build=$1
aars=$build/aars
mkdir -p "$aars"
# Maven copies the AARs (see the pom); each is unpacked into a folder of its own.
for aar in "$build"/aar-files/*.aar; do
    dir=$aars/$(basename "$aar" .aar)
    [ -d "$dir" ] || unzip -qo "$aar" -d "$dir"
done
mkdir -p "$build/classes" "$build/test-classes" "$build/generated-sources/r"
res_args=()
packages=()
for dir in "$aars"/*/; do
    name=$(basename "$dir")
    # androidx.test:monitor is for the tests only.
    if [ "$name" = monitor ]; then target=$build/test-classes; else target=$build/classes; fi
    if [ ! -e "$dir/.unzipped" ]; then
        [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$target"
        for jar in "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d "$target"
        done
        touch "$dir/.unzipped"
    fi
    if [ "$name" != monitor ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" "${assets[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$build/generated-sources/r" -F "$build/app.ap_" --extra-packages "$extra"
