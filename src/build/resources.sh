#!/bin/sh
# Called by pom.xml in generate-sources: unpacks the AARs (their classes into target/classes), then
# runs Debian's aapt once for each app. That writes R for com.zalritor.xiaogu and
# com.zalritor.xiaogu.teacher with the same ids (plus the R of each AAR that has resources) and a
# resource package and manifest per app (package and ${applicationId} set to its id), named for Robolectric in
# <app dir>/com/android/tools/test_config.properties.
# Arguments: target dir, framework-res.apk, teacher application id, student application id.
set -e
out=$1 framework=$2 teacher=$3 student=$4
res="-S src/main/res" extra="$teacher"
mkdir -p "$out/classes" "$out/generated-sources/r"
for f in "$out"/aar/*.aar; do
    d="${f%.aar}"
    [ -d "$d" ] || { mkdir -p "$d"; unzip -qo "$f" -d "$d"; }
    [ -f "$d/classes.jar" ] && { unzip -qo "$d/classes.jar" -d "$out/classes" -x 'META-INF/*' || [ $? = 11 ]; }
    if [ -d "$d/res" ]; then
        res="$res -S $d/res"
        extra="$extra:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
    fi
done
for app in teacher student; do
    if [ $app = teacher ]; then id=$teacher; else id=$student; fi
    dir="$out/app-$app"
    mkdir -p "$dir/com/android/tools"
    sed "s/package=\"[^\"]*\"/package=\"$id\"/; s/\\\${applicationId}/$id/g" src/main/AndroidManifest.xml > "$dir/AndroidManifest.xml"
    aapt package -f -m --auto-add-overlay -M "$dir/AndroidManifest.xml" $res -I "$framework" \
        -J "$out/generated-sources/r" -F "$dir/resources.ap_" \
        --custom-package com.zalritor.xiaogu --extra-packages "$extra"
    printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.zalritor.xiaogu\n' \
        "$dir/resources.ap_" "$dir/AndroidManifest.xml" > "$dir/com/android/tools/test_config.properties"
done
