# Unpacks the AARs' classes for javac and Robolectric, and runs Debian's aapt over src/main/res and the AARs' res/
# to make R.java and the resource table that Robolectric loads (see README).
set -e
t=${1:-target}; mkdir -p $t/classes $t/generated-sources/r $t/aar-x; t=$(cd "$t" && pwd)
res=(); pk=()
for a in $t/aar/*.aar; do
  d=$t/aar-x/$(basename "$a" .aar); mkdir -p "$d"; (cd "$d" && unzip -qo "$a")
  [ -f "$d/classes.jar" ] && (cd $t/classes && unzip -qoDD "$d/classes.jar")
  if [ -d "$d/res" ] && [ -n "$(ls -A $d/res)" ]; then res+=(-S "$d/res"); p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1); pk+=("$p"); fi
done
extra=$(IFS=:; echo "${pk[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r -F $t/resources.ap_ --extra-packages "$extra"
mkdir -p $t/classes/com/android/tools
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.symetor.ecpmobile.drs\n' "$t/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > $t/classes/com/android/tools/test_config.properties
