#!/bin/sh
# Build step run by Maven in generate-sources: unpacks the AARs that Maven copied to target/aar,
# puts their classes into target/classes, rewrites their resources so that Debian's aapt 1 reads
# them, and makes R for the app and every library package.
set -e
top=$(pwd)
cd target/aar
for a in */*.aar; do (cd "${a%/*}" && jar xf "${a#*/}"); done
mkdir -p "$top/target/classes"
for j in */classes.jar */libs/*.jar; do
  [ -f "$j" ] && (cd "$top/target/classes" && jar xf "$top/target/aar/$j")
done
rm -rf "$top/target/classes/META-INF"
for v in */res/values*/*.xml; do
  [ -f "$v" ] && sed -i -e 's/<id name=/<item type="id" name=/g' -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' "$v"
done
for x in */res/layout*/*.xml */res/xml*/*.xml */res/menu*/*.xml; do
  [ -f "$x" ] && sed -i 's/"@id\//"@+id\//g' "$x"
done
packages=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' */AndroidManifest.xml | sort -u | paste -sd: -)
res=""
for r in */res; do res="$res -S target/aar/$r"; done
cd "$top"
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res $res \
  -J target/generated-sources/r --extra-packages "$packages" -F target/resources.ap_
