// Stand-in for FishBun's Glide image adapter (not the library's code). Callers use: new GlideAdapter(), passed to
// FishBun.setImageAdapter. The stand-in picker uses the system's picker, so it loads no images itself.
package com.sangcomz.fishbun.adapter.image.impl;

public class GlideAdapter {
}
