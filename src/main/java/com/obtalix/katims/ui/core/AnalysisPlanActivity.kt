/*
 * Builds a statistics screen from one AnalysisBean fetched from the API, drawn as a pie chart, a
 * bar chart and a row of text values. initView must run first, since it sets up both charts' look
 * with no data. initData then requests the bean on an IO thread and handles it on the main thread.
 * In onSuccess, JSON strings held inside the bean are parsed into pie slices, slice colors and
 * weekly bar entries, which go into the chartColors and barEntryList fields and then into the
 * chart datasets. An empty firstPlantime shows the empty view instead of the charts.
 */
package com.obtalix.katims.ui.core

import android.graphics.Color
import android.view.View

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.StringUtils
import com.obtalix.katims.network.ApiCallback
import com.google.gson.reflect.TypeToken
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import com.obtalix.katims.R
import com.obtalix.katims.entity.AnalysisBean
import com.obtalix.katims.network.RetrofitManager
import com.obtalix.katims.tool.formatDateYMD
import com.obtalix.katims.tool.httpErrMsg
import com.obtalix.katims.ui.BaseActivity
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.utils.MPPointF

import kotlinx.android.synthetic.main.activity_plan_analysis.*

class AnalysisPlanActivity : BaseActivity() {

    // Colors parsed from colors_pie, in the same order as the slices, and handed to the pie
    // dataset.
    val chartColors = ArrayList<Int>()

    // Bar entries built from weekPlan; each entry's x is its list index, so the x-axis formatter
    // can map a position back to a name.
    val barEntryList = ArrayList<BarEntry>()

    override fun setLayout(): Int {
        return R.layout.activity_plan_analysis
    }

    override fun initView() {
        UI_PieChart.description.isEnabled = false
        UI_PieChart.setExtraOffsets(5f, 5f, 5f, 5f)
        UI_PieChart.dragDecelerationFrictionCoef = 0.95f
        UI_PieChart.isDrawHoleEnabled = false
        UI_PieChart.setHoleColor(Color.WHITE)
        UI_PieChart.setTransparentCircleColor(Color.WHITE)
        UI_PieChart.setTransparentCircleAlpha(110)
        UI_PieChart.holeRadius = 58f
        UI_PieChart.transparentCircleRadius = 61f
        UI_PieChart.setDrawCenterText(false)
        UI_PieChart.setEntryLabelTextSize(9f)
        UI_PieChart.rotationAngle = 0f

        // Slice names appear only in the legend, which lists each PieEntry label with a square
        // color key.
        UI_PieChart.setDrawEntryLabels(false)


        UI_PieChart.legend.verticalAlignment = Legend.LegendVerticalAlignment.CENTER
        UI_PieChart.legend.horizontalAlignment = Legend.LegendHorizontalAlignment.LEFT
        UI_PieChart.legend.orientation = Legend.LegendOrientation.VERTICAL
        UI_PieChart.legend.setDrawInside(false)
        UI_PieChart.legend.setYEntrySpace(0f)
        UI_PieChart.legend.setXEntrySpace(10f)
        UI_PieChart.legend.setYOffset(0f)
        UI_PieChart.legend.setTextSize(14f)
        UI_PieChart.legend.textColor = UI_PieChart.resources.getColor(R.color.colorTextBlack)
        UI_PieChart.legend.form = Legend.LegendForm.SQUARE

        // The pie cannot be spun, but tapping highlights a slice, which is pushed out by the
        // dataset's 5f selection shift.
        UI_PieChart.isRotationEnabled = false
        UI_PieChart.isHighlightPerTapEnabled = true

        UI_BarChart.description.isEnabled = false
        UI_BarChart.setDrawGridBackground(false)
        UI_BarChart.xAxis.position = XAxis.XAxisPosition.BOTTOM
        UI_BarChart.xAxis.setDrawGridLines(false)
        // Bars start from zero, so their heights can be compared directly.
        UI_BarChart.axisLeft.setAxisMinimum(0f)
        UI_BarChart.setScaleEnabled(false)
        UI_BarChart.setPinchZoom(false)
        UI_BarChart.setDrawBarShadow(false)
        UI_BarChart.axisRight.isEnabled = false
        UI_BarChart.legend.isEnabled = false
    }

    override fun initData() {
        // The loading view stays up until onFinish hides it.
        showLoading()
        RetrofitManager.instance.getApiService()
            .getPlanAnalysis()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ApiCallback<AnalysisBean>() {
                override fun onSuccess(model: AnalysisBean) {
                    // The charts and values are filled only when httpErrMsg returns true;
                    // otherwise the view is left as it was.
                    if (httpErrMsg(model)) {
                        // A null or empty first plan time selects the empty state, and none of the
                        // parsing below runs.
                        if (StringUtils.isEmpty(model.firstPlantime)) {
                            UI_View.visibility = View.GONE
                            UI_Empty.visibility = View.VISIBLE
                        } else {
                            UI_View.visibility = View.VISIBLE
                            UI_Empty.visibility = View.GONE
                            val pieEntries = ArrayList<PieEntry>()
                            // cards1 holds a JSON array of AnalysisBean. If parsing gives null,
                            // run is skipped and the pie has no slices. Each slice keeps scale as
                            // its data for the value formatter; for example, value 30 with scale
                            // 25 is drawn as "30.0 25%".
                            GsonUtils.fromJson<ArrayList<AnalysisBean>>(
                                model.cards1,
                                object : TypeToken<List<AnalysisBean>>() {}.type
                            )?.run {
                                forEach {
                                    pieEntries.add(PieEntry(it.value.toFloat(), it.name, it.scale))
                                }
                            }
                            val dataSet = PieDataSet(pieEntries, "")
                            dataSet.setDrawIcons(false)
                            dataSet.setSliceSpace(3f)
                            dataSet.iconsOffset = MPPointF(0f, 40f)
                            dataSet.setSelectionShift(5f)
                            // colors_pie holds a JSON array of color strings. Color.parseColor
                            // throws IllegalArgumentException on a string it does not recognize,
                            // which ends this callback partway through.
                            GsonUtils.fromJson<ArrayList<String>>(
                                model.colors_pie,
                                object : TypeToken<List<String>>() {}.type
                            )?.forEach {
                                chartColors.add(Color.parseColor(it))
                            }
                            dataSet.setColors(chartColors)
                            val pieData = PieData(dataSet)
                            pieData.setValueFormatter(object : ValueFormatter() {
                                override fun getFormattedValue(value: Float): String {
                                    // Finds the slice by exact float match on the drawn value, so
                                    // slices with equal values all show the first matching entry's
                                    // value and data.
                                    LogUtils.d(pieEntries.firstOrNull { it.value == value })
                                    return "$value ${pieEntries.firstOrNull { it.value == value }?.data}%"
                                }
                            })
                            pieData.setValueTextColor(Color.WHITE)
                            pieData.setValueTextSize(8f)
                            UI_PieChart.data = pieData
                            // Passing null clears any earlier highlight before the new data is
                            // drawn.
                            UI_PieChart.highlightValues(null)
                            UI_PieChart.invalidate()

                            // weekPlan holds a JSON array of AnalysisBean, one per bar, in display
                            // order.
                            val weekPlanList = GsonUtils.fromJson<ArrayList<AnalysisBean>>(
                                model.weekPlan,
                                object : TypeToken<List<AnalysisBean>>() {}.type
                            )

                            // The list index becomes the bar's x value, so three items give bars
                            // at x 0, 1 and 2, and each name is kept as the entry's data.
                            weekPlanList.forEachIndexed { index, analysisBean ->
                                barEntryList.add(
                                    BarEntry(index.toFloat(), analysisBean.value.toFloat(), analysisBean.name)
                                )
                            }

                            val bardataset = BarDataSet(barEntryList, "bar")
                            bardataset.setColor(resources.getColor(R.color.colorText))
                            bardataset.setDrawValues(true)
                            bardataset.setValueTextColor(resources.getColor(R.color.colorTextBlack))
                            bardataset.setValueTextSize(12f)
                            // Pads the x range by half a bar width so the first and last bars are
                            // not clipped.
                            UI_BarChart.setFitBars(true)
                            UI_BarChart.xAxis.textColor = UI_BarChart.resources.getColor(R.color.colorTextBlack)
                            UI_BarChart.axisLeft.textColor = UI_BarChart.resources.getColor(R.color.colorTextBlack)
                            // Turns an axis position back into a list index by truncation; for
                            // example, 1.0 becomes weekPlanList[1].name.
                            UI_BarChart.xAxis.setValueFormatter(object : ValueFormatter() {
                                override fun getFormattedValue(value: Float): String {
                                    return weekPlanList[value.toInt()].name
                                }
                            })
                            UI_BarChart.data = BarData(bardataset)
                            // The data is refreshed first, then the chart recalculates axis ranges
                            // from it, and only then is a redraw requested.
                            UI_BarChart.data.notifyDataChanged()
                            UI_BarChart.notifyDataSetChanged()
                            UI_BarChart.invalidate()

                            // Summary values are copied from the bean as they are, with no
                            // formatting.
                            UI_Value1.text = model.firstPlantime
                            UI_Value2.text = model.firstPlanMoney
                            UI_Value3.text = model.plancount
                            UI_Value4.text = model.itemscount
                            UI_Value5.text = model.tmoney
                            UI_Value6.text = model.minMoney
                            UI_Value7.text = model.maxMoney
                            UI_Value8.text = model.successMoney
                            // The update time comes from the device clock at the moment of
                            // drawing, not from the response.
                            UI_Time.text = "————更新时间${formatDateYMD(System.currentTimeMillis())}————"

                        }
                    }
                }

                override fun onFinish() {
                    // Hides the loading view shown at the start of initData.
                    hideLoading()
                }
            })
    }

    // Empty, so a refresh does not request the analysis again.
    override fun refreshData() {

    }

    override fun setTitle(): String {
        return "方案统计"
    }

    override fun isDark(): Boolean {
        return false
    }
}
