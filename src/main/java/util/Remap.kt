package util

/** Where this value lies between [from] (0) and [to] (1), e.g. 15f.remap(10f, 20f) is 0.5. */
fun Float.remap(from: Float, to: Float): Float = (this - from) / (to - from)
