#!/usr/bin/env bash
# Does what the Android build tools would: unpacks the AARs that Maven copied to target/,
# links the resources with aapt (R for the app and for each library package) and writes BuildConfig.
# Usage (run by pom.xml): prepare-android.sh FLAVOR APPLICATION_ID
set -euo pipefail
cd "$(dirname "$0")/.."
flavor=$1 app_id=$2 pkg=com.symezo.app.ledscreen t=target
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf $t/aars $t/r $t/generated-sources/android
mkdir -p $t/aars $t/r $t/classes $t/test-aar-classes $t/generated-sources/android/${pkg//.//}

# unpack AARs: runtime ones onto the main class path, test ones (Robolectric's androidx.test) apart
res=() extra=""
unpack() { # aar-folder classes-folder
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    d=$t/aars/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -x 'META-INF/*' -d "$2"
    done
    [ -d "$d/res" ] && res+=(-S "$d/res")
    extra+=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1):
  done
}
unpack $t/aar-files $t/classes
unpack $t/aar-test-files $t/test-aar-classes

# the manifest with the flavor's application id and fully named classes
sed -e "s/\${applicationId}/$app_id/g" -e "s/package=\"$pkg\"/package=\"$app_id\"/" \
    -e "s/android:name=\"\./android:name=\"$pkg./g" src/main/AndroidManifest.xml > $t/AndroidManifest.xml

aapt package -f -m --auto-add-overlay -M $t/AndroidManifest.xml -I $framework -J $t/r \
  --custom-package $pkg -F $t/resources.ap_ -S src/main/res "${res[@]}" --extra-packages "$extra"
# the app's R goes to the Kotlin sources; the libraries' R stay in target/r for javac alone
mv $t/r/${pkg//.//}/R.java $t/generated-sources/android/${pkg//.//}/

cat > $t/generated-sources/android/${pkg//.//}/BuildConfig.java <<JAVA
package $pkg;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "$app_id";
    public static final String FLAVOR = "$flavor";
}
JAVA
