/*
 * Connects a hybrid Google sign-in button to React Native under the view name GoogleSignInButton.
 * Each native view it creates carries its hybrid object as a tag. Later drop and state-update
 * callbacks find that object again through the tag. Prop changes from a state update are applied
 * by native code, between the hybrid view's beforeUpdate and afterUpdate calls.
 */
package com.jalderix.nitro.dralaren.views

import android.view.View
import com.facebook.react.uimanager.ReactStylesDiffMap
import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.uimanager.StateWrapper
import com.facebook.react.uimanager.ThemedReactContext
import com.jalderix.nitro.dralaren.HybridGoogleSignInButton
import com.jalderix.nitro.views.HybridViewTag
import com.jalderix.nitro.views.RecyclableView

class HybridGoogleSignInButtonManager : SimpleViewManager<View>() {

  init {
    // View recycling is only enabled when the hybrid view type supports it
    if (RecyclableView::class.java.isAssignableFrom(HybridGoogleSignInButton::class.java)) {
      super.setupViewRecycling()
    }
  }

  // The hybrid view instance is stored as a tag on its native view
  private fun getHybridView(view: View): HybridGoogleSignInButton? {
    return view.getTag(HybridViewTag.id) as? HybridGoogleSignInButton
  }

  override fun getName(): String {
    return "GoogleSignInButton"
  }

  override fun createViewInstance(reactContext: ThemedReactContext): View {
    val hybridView = HybridGoogleSignInButton(reactContext)
    val view = hybridView.view
    // The tag must be set before the view is returned, because drop and updateState can reach the
    // hybrid object only through it. An untagged view would make updateState throw.
    view.setTag(HybridViewTag.id, hybridView)
    return view
  }

  override fun onDropViewInstance(view: View) {
    val hybridView = getHybridView(view)
    // A view without the tag skips onDropView but is still passed on to the superclass.
    hybridView?.onDropView()
    super.onDropViewInstance(view)
  }

  override fun prepareToRecycleView(reactContext: ThemedReactContext, view: View): View? {
    super.prepareToRecycleView(reactContext, view)
    val hybridView = getHybridView(view)
    return null
  }

  override fun updateState(view: View, props: ReactStylesDiffMap, stateWrapper: StateWrapper): Any? {
    val hybridView = getHybridView(view)
    if (hybridView == null) {
      // A missing tag is fatal here, unlike on drop, because props cannot be applied without the
      // hybrid object.
      throw Error("Couldn't find view $view in local views table!")
    }
    hybridView.beforeUpdate()
    // The prop copy from the state wrapper runs in native code and must stay between the before
    // and after hooks.
    HybridGoogleSignInButtonStateUpdater.updateViewProps(hybridView, stateWrapper)
    hybridView.afterUpdate()
    return super.updateState(view, props, stateWrapper)
  }
}
