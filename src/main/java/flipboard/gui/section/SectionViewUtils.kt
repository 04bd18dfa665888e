package flipboard.gui.section

import android.content.Context
import flipboard.model.Metric
import java.text.NumberFormat

/** Texts that section headers show. */
object SectionViewUtils {
    /** [metric] as shown text, e.g. "1,204 followers" (the number in [context]'s locale). */
    fun formatMetric(context: Context, metric: Metric): String {
        val locale = context.resources.configuration.locales[0]
        return "${NumberFormat.getIntegerInstance(locale).format(metric.value)} ${metric.displayName ?: metric.type.orEmpty()}".trim()
    }
}
