/*
 * Shows a single note, accented note or rest glyph from a music font and keeps a numeric value,
 * rest and accent flags, and a horizontal offset in step with that glyph. Glyphs and values are
 * translated both ways through three converters: BachNotation for plain notes,
 * AccentedBachNotation for accents and RestSymbols for rests. getNoteOrRestValue parses the
 * current text with the converter matching the flags, so the flags must still describe the old
 * glyph whenever a method re-reads the value before changing them. When a listener is set,
 * makeAccent, makeRest, revertToNote and the shift methods report to it with the parent cast to
 * ViewGroup, so the view must then be attached to one. Each layout records the view's index among
 * its siblings and reapplies any stored offset.
 */
package ch.belleren.sevenmetronome.view

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Rect
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView

import app.init.Fonts
import app.notation.BachNotation
import app.notation.AccentedBachNotation
import app.notation.RestSymbols
import ch.belleren.sevenmetronome.R

open class NotationSymbolView : AppCompatTextView {

    /**
     * Set to -1 by the constructors until the first onLayout stores the real position;
     * getIndexInParent logs an error while it is still -1.
     */
    private var indexInParent = 0

    var canToggleRest: Boolean = false
        private set
    /**
     * Last non-zero value parsed from the text; a converter result of 0 leaves it unchanged.
     */
    private var notationValue: Float = 0.0f
    var scaleFactorX: Float = 1.0f
        private set
    private var notationChangeListener: OnNotationChangeListener? = null
    /**
     * Horizontal offset in pixels currently applied relative to the laid-out position.
     */
    private var offsetX: Int = 0
    var isTied: Boolean = false
        private set
    var isDotted: Boolean = false
        private set
    var detachTo: Int = 0
    var isRestValue: Boolean = false
        private set
    var isAccent: Boolean = false
        private set
    private var onClickListener: View.OnClickListener? = null
    private var onLongClickListener: View.OnLongClickListener? = null
    var isUnclickable: Boolean = false
        private set
    private var textColors: ColorStateList? = null
    private var secondaryColor: Int = 0


    interface OnNotationChangeListener {
        fun onNotationChanged(parent: ViewGroup, notationSymbolView: View)
    }

    fun setIsRest(restState: Boolean) {
        // The value is read before the flag flips so the current glyph is parsed with the
        // converter that drew it; the text itself is not redrawn here.
        notationValue = getNoteOrRestValue()
        this.isRestValue = restState

    }

    fun setTied(tied: Boolean) {
        isTied = tied
    }

    fun setDotted(dotted: Boolean) {
        isDotted = dotted
    }


    fun setCanToggleRest(toggleRest: Boolean) {
        canToggleRest = toggleRest
    }

    fun makeAccent() {

        notationValue = getNoteOrRestValue()

        // Rests and notes already accented are left as they are, yet the listener is still
        // notified.
        if (!isAccent && !isRestValue) {
            text = AccentedBachNotation.converter.notationOf(notationValue)
            isAccent = true
        }

        notationChangeListener?.onNotationChanged(parent as ViewGroup, this)

    }

    fun resetTieDot() {
        isTied = false
        isDotted = false
    }

    fun revertToNote() {

        notationValue = getNoteOrRestValue()

        text = BachNotation.converter.notationOf(notationValue)

        // Only one flag is cleared per call, the rest flag taking precedence over the accent flag.
        if (isRestValue) isRestValue = false
        else
            if (isAccent) isAccent = false

        notationChangeListener?.onNotationChanged(parent as ViewGroup, this)
    }


    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Returning false for an unclickable view leaves the touch unconsumed and skips the base
        // click handling.
        return !isUnclickable && super.onTouchEvent(event)
    }

    fun makeRest() {

        // Only a note that is allowed to toggle becomes a rest, and its accent flag is cleared.
        if (!isRestValue && canToggleRest) {

            notationValue = getNoteOrRestValue()

            text = RestSymbols.converter.notationOf(notationValue)

            isRestValue = true

            isAccent = false

            notationChangeListener?.onNotationChanged(parent as ViewGroup, this)
        }
    }

    fun getNoteOrRestValue(): Float {

        text.let { value ->

            val noteOrRestValue = if (!restValue() and !isAccent)
                BachNotation.converter.durationOf(value.toString())
            else
                if (isAccent)
                    AccentedBachNotation.converter.durationOf(value.toString())
                else
                    RestSymbols.converter.durationOf(value.toString())

            // A zero from the converter keeps the previous value, so unrecognised text returns the
            // last known value.
            if (noteOrRestValue != 0f) notationValue = noteOrRestValue

            return notationValue
        }
    }

    fun shiftUp(delta: Float = 1f) {

        // The error is only logged; the shift still proceeds with the note or accent converter.
        if (restValue()) Log.e("NotationSymbolView", "this view is representing a rest")

        getNoteOrRestValue() // updates notationValue

        // The accent state is kept; a stored value v with delta 1 is drawn as v + 1, and shiftDown
        // passes -1.
        text = if (!isAccent)
            BachNotation.converter.notationOf(notationValue + delta)
        else AccentedBachNotation.converter.notationOf(notationValue + delta)


        notationChangeListener?.onNotationChanged(parent as ViewGroup, this)

    }

    fun shiftDown(delta: Float = 1f) {
        shiftUp(-delta)
    }


    fun setUnClickable(unClickable: Boolean) {
        this.isUnclickable = unClickable
    }

    fun getOnNotationChangeListener(): OnNotationChangeListener? {
        return notationChangeListener
    }

    fun setOnNotationChangeListener(listener: OnNotationChangeListener?) {
        this.notationChangeListener = listener
    }

    fun isRest(): Boolean = isRestValue

    fun restValue(): Boolean = isRestValue

    fun shiftUpRest(delta: Float = 1f) {

        if (!restValue()) Log.e("NotationSymbolView", "this view is representing a note")

        getNoteOrRestValue() // updates notationValue

        text = RestSymbols.converter.notationOf(notationValue + delta)

        notationChangeListener?.onNotationChanged(parent as ViewGroup, this)

    }

    fun shiftDownRest(delta: Float = 1f) {
        shiftUpRest(-delta)
    }

    fun setThisRest(rest: Boolean) {
        this.isRestValue = rest
    }

    fun setNotation(notationSymbols: Float) {
        notationValue = notationSymbols
        // The rest flag wins over the accent flag, so both should be set before this call.
        text = if (isRestValue)
            RestSymbols.converter.notationOf(notationSymbols)
        else if (isAccent)
            AccentedBachNotation.converter.notationOf(notationSymbols)
                else
            BachNotation.converter.notationOf(notationSymbols)

    }

    fun setAccent(accent: Boolean) {
        notationValue = getNoteOrRestValue()

        isAccent = accent
    }

    fun getIndexInParent(): Int {

        if (indexInParent == -1) Log.e("NotationSymbolView", "Index not defined. Use first setIndexInParent")

        return indexInParent
    }

    // the offset is absolute: only the difference to the current offset is applied
    override fun offsetLeftAndRight(offset: Int) {
        // Example: with 10 applied, a request of 25 moves the view by 15, and repeating 25 moves
        // it by 0.
        val delta = offset - offsetX
        offsetX += delta
        super.offsetLeftAndRight(delta)
    }

    /**
     * The bundled font's note and rest glyphs are marks without advance, so their ink reaches past the
     * measured text; the text is clipped at the end padding, so the view widens until the whole glyph fits.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val ink = Rect()
        paint.getTextBounds(text.toString(), 0, text.length, ink)
        // Pixels by which the ink's right edge, counted from the left padding plus the line start,
        // passes the inner right edge.
        val missing = compoundPaddingLeft + layout.getLineLeft(0) + ink.right - (measuredWidth - compoundPaddingRight)
        if (missing > 0) setMeasuredDimension(measuredWidth + Math.ceil(missing.toDouble()).toInt(), measuredHeight)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // The base layout places the view at its unshifted position, so the stored offset is
        // applied again after every layout.
        indexInParent = (parent as ViewGroup).indexOfChild(this)
        if (offsetX != 0) super.offsetLeftAndRight(offsetX)
    }

    constructor(context: Context) : super(context) {
        offsetX = 0
        notationValue = 0.0f
        scaleFactorX = 1.0f
        indexInParent = -1
        // defaultDetach is shared and mutable, so changing it affects only views constructed
        // afterwards.
        detachTo = defaultDetach

        canToggleRest = true

        typeface = Fonts.instance.getAccidentalTypeface()

        // The theme's text colors are kept so that restoreTextColor can undo applySecondaryColor.
        textColors = getTextColors()

        secondaryColor = getColorFromAttr(R.attr.colorSecondary)

    }

    /**
     * Listeners are stored here as well as passed to the base class, so these getters return what
     * was last set.
     */
    override fun getOnLongClickListener(): View.OnLongClickListener? {
        return onLongClickListener
    }

    fun getOnClickListener(): View.OnClickListener? {
        return onClickListener
    }

    override fun setOnClickListener(onClick: View.OnClickListener?) {
        onClickListener = onClick
        super.setOnClickListener(onClick)
    }

    override fun setOnLongClickListener(onLongClick: View.OnLongClickListener?) {
        onLongClickListener = onLongClick
        super.setOnLongClickListener(onLongClick)
    }

    override fun setScaleX(scaleX: Float) {
        scaleFactorX = scaleX
        super.setScaleX(scaleX)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        offsetX = 0
        notationValue = 0.0f
        scaleFactorX = 1.0f
        indexInParent = -1
        detachTo = defaultDetach
        canToggleRest = true
        typeface = Fonts.instance.getAccidentalTypeface()

        textColors = getTextColors()

        secondaryColor = getColorFromAttr(R.attr.colorSecondary)

    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        offsetX = 0
        notationValue = 0.0f
        scaleFactorX = 1.0f
        indexInParent = -1
        detachTo = defaultDetach
        canToggleRest = true
        typeface = Fonts.instance.getAccidentalTypeface()

        textColors = getTextColors()

        secondaryColor = getColorFromAttr(R.attr.colorSecondary)
    }

    /**
     * Returns the data of the resolved theme attribute, which for a color attribute is the packed
     * color value.
     */
    private fun getColorFromAttr(attrColor: Int, typedValue: TypedValue = TypedValue(), resolveRefs: Boolean = true): Int {
        val theme = context.theme
        theme.resolveAttribute(attrColor, typedValue, resolveRefs)
        return typedValue.data
    }

    fun restoreTextColor() {
        setTextColor(textColors)
    }

    fun applySecondaryColor() {
        setTextColor(secondaryColor)
    }

    companion object {
        const val NONE = 0
        const val DETACH_LEFT = 1
        const val DETACH_RIGHT = 2
        /**
         * DETACH_BOTH equals DETACH_LEFT and DETACH_RIGHT combined as bits.
         */
        const val DETACH_BOTH = 3
        var defaultDetach = NONE
        var typeNote = 1
        var typeRest = 2
        var typeAccent = 3
    }

    fun resetOffset() {
        // Moves the view back by the applied offset and clears it, so the next layout does not
        // reapply it.
        super.offsetLeftAndRight(-1*offsetX)
        offsetX = 0
    }
}
