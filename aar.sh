# Unpacks the AAR dependencies into target/classes and links the resources with Debian's aapt into
# target/resources.ap_ and R classes. Run by the build (maven-antrun-plugin) from the project folder.
cd target
for a in dependency/*.aar; do
d=${a%.aar}
mkdir -p $d classes
(cd $d; jar xf ../../$a)
(cd classes; jar xf ../$d/classes.jar)
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $(printf ' -S %s' dependency/*/res) -I /usr/share/android-framework-res/framework-res.apk -J classes -F resources.ap_ --extra-packages $(sed -n 's/.*package="\([^"]*\).*/\1/p' dependency/*/AndroidManifest.xml | paste -sd:)
javac -d classes $(find classes -name R.java)
