/*
 * Lists every section page template with its name, its description, a warning when it does not fit
 * this screen, and one or two previews. A click on a row shows a full description of that
 * template. The adapter is its own click listener: a click adds a PaginationFragment over
 * android.R.id.content and puts it on the back stack, so Back removes it. The fragment stores only
 * the template name in its arguments and looks the template up again in the full list each time it
 * needs it.
 */
package flipboard.activities

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.LinearLayout
import util.describeTemplate
import flipboard.gui.FLStaticTextView
import flipboard.gui.section.SectionPageTemplates
import flipboard.model.SectionPageTemplate
import flipboard.model.description
import flipboard.service.FlipboardManager
import ql.ColorResources
import ql.DimenResources

/**
 * Displays [SectionPageTemplate]s as a list.
 */
internal class SectionPageTemplateAdapter
(val activity: FlipboardActivity) : BaseAdapter(), AdapterView.OnItemClickListener {

    // Backs getCount and getItem, so list positions map one to one onto this list's indices.
    private val templates: List<SectionPageTemplate> = SectionPageTemplates.allTemplates

    // Templates that fit the content view measured in dp, which is pixels divided by density, so
    // 1080 px at density 3.0 gives 360. It is computed on the first getView and then kept for the
    // adapter's lifetime, so later size changes are not seen.
    private val templatesForWidth: List<SectionPageTemplate> by lazy {
        val density = activity.resources.displayMetrics.density
        SectionPageTemplates.templatesForSize(
                (activity.contentView.width / density).toInt(),
                (activity.contentView.height / density).toInt())
    }

    private val itemSpacing: Int = activity.resources.getDimensionPixelSize(DimenResources.template_preview_spacing)

    // Builds a new row on every call and ignores convertView, so no row view is reused.
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val template = getItem(position)
        val container = LinearLayout(activity)
        container.orientation = LinearLayout.VERTICAL

        val padding = container.resources.getDimensionPixelSize(DimenResources.template_item_padding)
        container.setPadding(padding, padding, padding, padding)
        val nameView = FLStaticTextView(activity)
        nameView.text = "Name: " + template.name
        container.addView(nameView)
        val descriptionView = FLStaticTextView(activity)
        descriptionView.text = "Description: " + template.description
        container.addView(descriptionView)

        // Templates outside templatesForWidth are still listed, but they get this warning and are
        // passed false as the preview's last argument.
        if (!templatesForWidth.contains(template)) {
            val unsupportedWarning = FLStaticTextView(activity)
            unsupportedWarning.text = "Unavailable for pagination on this device"
            container.addView(unsupportedWarning)
        }

        val preview = LinearLayout(activity)
        preview.orientation = LinearLayout.HORIZONTAL
        preview.gravity = Gravity.CENTER_VERTICAL
        // A width of 0 with a weight makes the preview share the row's width by weight; when it is
        // the only child, it takes all of that width.
        var previewParams = LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT, 10.0f)
        preview.addView(
                TemplatePreviewView(activity, template, true, templatesForWidth.contains(template)), previewParams)

        // On tablets a second preview with weight 15 sits beside the first. The first then gets
        // 10/25 (40%) and the second 15/25 (60%) of the width left after the margin.
        if (FlipboardManager.instance.isTablet) {
            previewParams = LinearLayout.LayoutParams(
                    0, ViewGroup.LayoutParams.WRAP_CONTENT, 15.0f)
            previewParams.leftMargin = itemSpacing

            preview.addView(
                    TemplatePreviewView(
                            activity, template, false, templatesForWidth.contains(template)),
                    previewParams)
        }

        container.addView(preview)

        return container
    }

    override fun getItem(position: Int): SectionPageTemplate {
        return templates[position]
    }

    override fun getCount(): Int {
        return templates.size
    }

    // The id is just the position, which matches getItem's direct indexing.
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        val template = getItem(position)

        @SuppressLint("ValidFragment")
        val paginationFragment = PaginationFragment(template)
        activity.supportFragmentManager.beginTransaction()
                .add(android.R.id.content, paginationFragment)
                .addToBackStack(null)
                .commit()
    }

    // The template's name is kept in the arguments, so a framework re-creation (through the no-arg
    // constructor) finds the same template.
    @SuppressLint("ValidFragment")
    class PaginationFragment
    (template: SectionPageTemplate? = null) : BaseFragment() {
        // With a null template no arguments are set, and the template getter's requireArguments
        // call then throws IllegalStateException.
        init { template?.let { arguments = Bundle().apply { putString("template", it.name) } } }

        // Looked up by name on every access; first throws NoSuchElementException if no template in
        // allTemplates has the stored name.
        private val template get() = SectionPageTemplates.allTemplates.first { it.name == requireArguments().getString("template") }

        override fun onCreateView(
                inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): FLStaticTextView {
            val textView = FLStaticTextView(inflater.context)
            textView.setBackgroundResource(ColorResources.pagination_background)
            textView.text = describeTemplate(template)

            return textView
        }
    }
}
