#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars (their classes into target/classes, or into
# target/test-aar-classes for those that only the tests use), then links the app's resources and
# assets with those of the main AARs into target/app.ap_ and makes the R classes.
# Usage (from pom.xml): link-resources.sh <framework-res.apk>
set -euo pipefail
framework=$1
target=target
rm -rf "$target/aar" "$target/generated-sources/r"
mkdir -p "$target/aar" "$target/classes" "$target/test-aar-classes" "$target/generated-sources/r"

res_args=()
packages=()
for aar in "$target"/aars/test/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$target/aar/$name"
    unzip -qo "$aar" -d "$dir"
    if [ -f "$target/aars/main/$name.aar" ]; then
        classes="$target/classes"
        [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    else
        classes="$target/test-aar-classes"
    fi
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qqo "$jar" -x 'META-INF/*' -d "$classes"
    done
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -I "$framework" \
    -S src/main/res "${res_args[@]}" -A src/main/assets \
    -J "$target/generated-sources/r" \
    --custom-package jp.co.garnorex.banbanapp --extra-packages "$extra" \
    -F "$target/app.ap_"
