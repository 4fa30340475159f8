/*
 * One pending image load: the asset path to read and the callback to notify. The byte-marker
 * constructor simply delegates to the private one.
 */
package com.mivorio.dev294540.app280451;

final class LoadRequest
{
    final ImageLoader loader;
    
    public String path;
    public ImageCallback callback;
    
    private LoadRequest(ImageLoader loader)
    {
        this.loader = loader;
    }

    LoadRequest(ImageLoader loader, byte marker)
    {
        this(loader);
    }
}
