#!/bin/sh
# Puts each AAR's classes on the class path and links the app's resources with theirs (Debian's aapt).
set -e
T=target; rm -rf $T/aar $T/gen; mkdir -p $T/aar $T/gen $T/classes
S=; A=; P=
for f in $(sed -n 's/.*:aar=//p' $T/aars.properties); do
  d=$T/aar/$(basename $f .aar); unzip -qo $f -d $d
  [ ! -f $d/classes.jar ] || unzip -qo $d/classes.jar -d $T/classes
  [ ! -d $d/assets ] || A="$A -A $d/assets"
  [ -d $d/res ] || continue
  rm -rf $d/res/*-v[3-9][0-9]
  find $d/res -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' \
    -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' \
    -e 's/<dimen name="\([^"]*\)">\([^<]*%\)<\/dimen>/<item type="dimen" format="fraction" name="\1">\2<\/item>/g' {} +
  find $d/res -path '*/layout*.xml' -exec sed -i 's/"@id\//"@+id\//g' {} +
  S="$S -S $d/res"; P="$P:$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2)"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S $A \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/gen -F $T/res.apk --extra-packages ${P#:}
rm $T/gen/fr/belrelor/momopdfstudio/R.java
javac -nowarn -d $T/classes $(find $T/gen -name R.java)
