// Stand-in for the Nitro modules runtime (React Native), which is not in this tree: the interface a
// hybrid view implements when React Native may recycle its native view.
package com.jalderix.nitro.views

/** Marks a hybrid view whose native view may be recycled; view managers turn recycling on for it. */
interface RecyclableView
