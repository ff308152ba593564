/*
 * A GraphView that draws one price line over dates on a dark grid. The Y axis shows prices in the
 * current currency through CurrencyFormat, and the X axis shows dates in MarketGraph's format.
 * showSeries adds a line and sets the axes to fit its points exactly.
 */
package eu.solvator.pubgtrading.app.utils;

import android.content.Context;
import android.graphics.Color;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GridLabelRenderer;
import com.jjoe64.graphview.Viewport;
import com.jjoe64.graphview.helper.DateAsXAxisLabelFormatter;
import com.jjoe64.graphview.series.DataPointInterface;
import com.jjoe64.graphview.series.LineGraphSeries;

import eu.solvator.pubgtrading.app.utils.wrapper.MarketGraph;

import java.util.List;

public class PriceGraph extends GraphView {

    public PriceGraph(Context context) {
        super(context);
        styleGrid(context);
    }

    private void styleGrid(Context context) {
        getViewport().setBackgroundColor(Color.parseColor("#212121"));

        GridLabelRenderer gridLabelRenderer = getGridLabelRenderer();
        gridLabelRenderer.setGridColor(Color.parseColor("#263238"));
        gridLabelRenderer.setNumHorizontalLabels(4);
        gridLabelRenderer.setPadding(30);
        // Y labels are rounded more coarsely as values grow, e.g. 3.456 gives 3.46, 45.67 gives
        // 45.7 and 123.4 gives 123. reformatPrice then adds the symbol without converting the
        // value, e.g. "$3.46 ".
        gridLabelRenderer.setLabelFormatter(new DateAsXAxisLabelFormatter(context, MarketGraph.getShowFormat()) {
            @Override
            public String formatLabel(double value, boolean isValueX) {
                return !isValueX ? value < 10 ? CurrencyFormat.reformatPrice(String.valueOf(Math.round(value *100d) / 100d)) + " "
                        : value < 100 ? CurrencyFormat.reformatPrice(String.valueOf(Math.round(value *10d) / 10d)) + " "
                        : CurrencyFormat.reformatPrice(String.valueOf(Math.round(value))) + " "
                        : super.formatLabel(value, true);
            }

            @Override
            public void setViewport(Viewport viewport) {}
        });
        // Applies the colour, padding and label changes made above.
        gridLabelRenderer.reloadStyles();
    }

    public void showSeries(List<? extends DataPointInterface> data) {
        LineGraphSeries<DataPointInterface> series = new LineGraphSeries<>();
        series.setColor(Color.parseColor("#FFC107"));

        // maxDataPoints of Integer.MAX_VALUE means no point is dropped, and false keeps the view
        // from scrolling to the end.
        for (DataPointInterface g : data)
            series.appendData(g, false, Integer.MAX_VALUE);

        Viewport viewport = getViewport();
        // Manual bounds clip the axes to this series' extremes, so each later call resizes the
        // view to the newest series.
        viewport.setXAxisBoundsManual(true);
        viewport.setMaxX(series.getHighestValueX());
        viewport.setMinX(series.getLowestValueX());
        viewport.setYAxisBoundsManual(true);
        viewport.setMaxY(series.getHighestValueY());
        viewport.setMinY(series.getLowestValueY());

        // Adds to any series already shown; earlier ones are never removed here.
        addSeries(series);
    }
}
