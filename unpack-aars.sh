#!/bin/sh
# Unpacks the AARs that maven-dependency-plugin copied into $1/aar: their classes go to $1/classes
# (the test-only androidx.test ones to $1/test-aar), their res/ and packages to aapt, which writes
# R.java into $1/generated-sources/r and the resource apk $1/resources.ap_ that Robolectric reads.
set -e
target=$1
src=$(dirname "$0")/src/main
cd "$target"
mkdir -p classes test-aar generated-sources/r
res=""
packages=""
for aar in aar/*.aar; do
    dir=aar/$(basename "$aar" .aar)
    rm -rf "$dir"
    unzip -qo "$aar" -d "$dir"
    case $aar in
        aar/androidx.test.*) out=test-aar ;;
        *) out=classes ;;
    esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ ! -f "$jar" ] || unzip -qo "$jar" -d "$out"
    done
    if [ -n "$(ls "$dir/res" 2>/dev/null)" ]; then
        res="$res -S $dir/res"
        packages="$packages${packages:+:}$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")"
    fi
done
aapt package -f -m --auto-add-overlay -J generated-sources/r -M "$src/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk -S "$src/res" $res \
    --extra-packages "$packages" -F resources.ap_
