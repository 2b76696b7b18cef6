#!/usr/bin/env bash
# Puts the AARs' classes on the class path and makes R and the resources apk with Debian's aapt.
# Run by Maven in generate-sources (pom.xml); target/aars holds the AARs that copy-dependencies put there.
set -euo pipefail
cd "$(dirname "$0")"
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes $T/test-aar-classes $T/generated-sources/r $T/aar-res

res_args=(-S src/main/res)
packages=()
for scope in compile test; do
    [ -d $T/aars/$scope ] || continue
    out=$T/classes; [ $scope = test ] && out=$T/test-aar-classes
    for aar in $(ls $T/aars/$scope/*.aar | sort); do
        name=$(basename "$aar" .aar)
        dir=$T/aar-res/$name
        if [ ! -d "$dir" ]; then
            mkdir -p "$dir"
            unzip -qo "$aar" -d "$dir"
            for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
                [ -f "$jar" ] && { unzip -qo "$jar" -d $out -x "META-INF/*" >/dev/null 2>&1 || [ $? -eq 11 ]; }
            done
        fi
        [ $scope = compile ] || continue
        [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_args+=(-S "$dir/res")
        if [ -s "$dir/R.txt" ]; then
            pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
            [ -n "$pkg" ] && packages+=("$pkg")
        fi
    done
done

extra=$(printf '%s\n' "${packages[@]}" | grep -vx com.dalterel.babydating | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -I $FRAMEWORK \
    "${res_args[@]}" -A src/main/assets \
    --extra-packages "$extra" \
    -J $T/generated-sources/r -F $T/resources.apk

mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.apk
android_custom_package=com.dalterel.babydating
EOF
