package testsupport;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The library's assets (src/main/assets) added to the app's AssetManager, as an app's build merges a
 * library's assets into its APK: zipped under "assets/" and added as an asset path.
 */
public final class LibraryAssets {

    private LibraryAssets() {
    }

    public static void install(Context context) throws Exception {
        // Relative to the working directory, which is the module's directory when Maven runs the
        // test. If the folder is missing, Files.walk throws.
        Path root = Paths.get("src/main/assets");
        File zip = File.createTempFile("library-assets", ".zip");
        // Removed only when the JVM exits, since the AssetManager goes on reading the zip after
        // install returns.
        zip.deleteOnExit();
        List<Path> files;
        try (Stream<Path> walk = Files.walk(root)) {
            files = walk.filter(Files::isRegularFile).collect(Collectors.toList());
        }
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (Path file : files) {
                // Zip entry names use '/', so Windows separators are replaced. "sub\a.txt" becomes
                // "assets/sub/a.txt".
                out.putNextEntry(new ZipEntry("assets/" + root.relativize(file).toString().replace(File.separatorChar, '/')));
                out.write(Files.readAllBytes(file));
                out.closeEntry();
            }
        }
        // addAssetPath is hidden API, so it is reached by reflection.
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(context.getAssets(), zip.getPath());
    }
}
