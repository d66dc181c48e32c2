#!/bin/bash
# Runs before compiling: copies the part of ../src/main/java that the build takes (all but the
# files that pom.xml lists as still out, and R$id.java) to target/src, turns R$id.java into id
# resources with their values, and lets aapt write R and pack the resources for Robolectric.
set -e
cd "$(dirname "$0")"
t=${2:-target}
main=../src/main
rm -rf $t/src $t/res && mkdir -p $t/src $t/res/values $t/gen
cp -r $main/java/. $t/src/
(cd $t/src && rm -rf 'com/obtalix/katims/R$id.java' $1)
[ ! -d $main/res ] || cp -r $main/res/. $t/res/
ids=$(grep -o 'int [A-Za-z0-9_]* = [0-9]*' "$main/java/com/obtalix/katims/R\$id.java")
{ echo '<resources>'
  sed 's/int \([A-Za-z0-9_]*\) = \([0-9]*\)/  <item type="id" name="\1"\/>\n  <public type="id" name="\1" id="\2"\/>/' <<<"$ids"
  echo '</resources>'; } > $t/res/values/r_ids.xml
res=() pkgs=()
for d in ../libs/target/aar/*/; do
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
aapt package -f -m --auto-add-overlay -J $t/gen -M $main/AndroidManifest.xml -S $t/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  $([ ! -d $main/assets ] || echo -A $main/assets) -F $t/resources.ap_
