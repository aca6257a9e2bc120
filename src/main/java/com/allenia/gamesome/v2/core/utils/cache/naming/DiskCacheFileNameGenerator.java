package com.allenia.gamesome.v2.core.utils.cache.naming;

import android.net.Uri;

import com.allenia.gamesome.v2.core.files.PathsManager;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

import org.apache.commons.io.FilenameUtils;

import java.io.File;

/**
 * Names the disk cache file of an image as an absolute path. A cover that carries the
 * gamesomeSlug and gamesomeRomFileName parameters goes to that platform's covers folder as
 * "rom name.png", where WebUtils.resolveCoverImage looks first; any other image goes to the
 * temporary folder under a hashed name.
 */
public class DiskCacheFileNameGenerator implements FileNameGenerator {

    private final FileNameGenerator hashedNames = new Md5FileNameGenerator();

    @Override
    public String generate(String imageUri) {
        Uri uri = Uri.parse(imageUri);
        String slug = uri.isHierarchical() ? uri.getQueryParameter("gamesomeSlug") : null;
        String romFileName = uri.isHierarchical() ? uri.getQueryParameter("gamesomeRomFileName") : null;
        if (slug != null && romFileName != null) {
            return new File(PathsManager.getBoxartsDir(slug), FilenameUtils.removeExtension(romFileName) + ".png").getAbsolutePath();
        }
        return PathsManager.getTmpFile(hashedNames.generate(imageUri)).getAbsolutePath();
    }
}
