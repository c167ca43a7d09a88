#!/bin/bash
# Run by Maven in generate-sources: puts each aar's classes on the classpath (main aars in
# target/classes, test-only aars in target/test-classes) and builds R and target/resources.apk
# with Debian's aapt from src/main/res, the aars' res/ and src/main/assets.
set -e
cd "$(dirname "$0")/target"
rm -rf aar generated-sources/r
mkdir -p aar classes test-classes/com/android/tools generated-sources/r
res=()
packages=()
for file in aars/test/*.aar; do
    name=$(basename "$file" .aar)
    unzip -q "$file" -d "aar/$name"
    out=test-classes
    [ -f "aars/main/$name.aar" ] && out=classes
    [ -f "aar/$name/classes.jar" ] && unzip -q -o "aar/$name/classes.jar" -d "$out"
    if [ "$out" = classes ] && [ -d "aar/$name/res" ]; then
        res+=(-S "aar/$name/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "aar/$name/AndroidManifest.xml")")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
    -A ../src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$extra" -J generated-sources/r -F resources.apk
echo "android_resource_apk=$PWD/resources.apk" > test-classes/com/android/tools/test_config.properties
