package com.belrorio.login.host;

import android.graphics.ImageDecoder;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.GraphicsShadowPicker;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.shadows.ShadowNativeImageDecoder;

/**
 * The host's ImageDecoder under legacy graphics (Linux Arm, where Robolectric has no native
 * graphics): Robolectric's legacy shadow lacks SDK 35's nCreate(FileDescriptor, long, boolean,
 * Source), so a picture opened from a file (ImageView.setImageURI, as the Video screen shows an
 * ad's picture) would not decode, and the shadow's own file-descriptor decoder is unsupported;
 * this reads the file as a stream, which the shadow decodes. Native graphics keep Robolectric's
 * native shadow.
 */
@Implements(value = ImageDecoder.class, isInAndroidSdk = false, shadowPicker = HostImageDecoder.Picker.class)
public class HostImageDecoder extends ShadowImageDecoder {

    @Implementation(minSdk = 35)
    protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation,
            ImageDecoder.Source source) throws IOException {
        return nCreate(new FileInputStream(fd), new byte[16384], preferAnimation, source);
    }

    public static final class Picker extends GraphicsShadowPicker<Object> {
        public Picker() {
            super(HostImageDecoder.class, ShadowNativeImageDecoder.class);
        }
    }
}
