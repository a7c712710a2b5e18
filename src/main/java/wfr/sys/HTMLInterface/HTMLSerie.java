/*
 * Turns one configured chart-series component into a TeeChart series, fills it with data points
 * and applies its display settings. designSerie picks the series type from the component's
 * chart-type code, applies the stacking layout where it fits, then calls the matching fillChart
 * overload. fillChart first applies properties and then plots, so plotChart's setMarks call
 * overrides the marks visibility that setSeriesProperties set. Points come either from the
 * component's SQL query or from a server rule whose returned list or map is wrapped in an
 * in-memory row set. The rule path rewrites the component's field-name properties to fixed column
 * names before plotting reads them.
 */
package wfr.sys.HTMLInterface;

import com.steema.teechart.DateTime;
import com.steema.teechart.Rectangle;
import com.steema.teechart.TChart;
import com.steema.teechart.drawing.ChartPen;
import com.steema.teechart.drawing.Color;
import com.steema.teechart.drawing.DashStyle;
import com.steema.teechart.legend.Legend;
import com.steema.teechart.legend.LegendItemCoordinates;
import com.steema.teechart.legend.LegendResolver;
import com.steema.teechart.legend.LegendStyle;
import com.steema.teechart.legend.LegendTextStyle;
import com.steema.teechart.styles.Area;
import com.steema.teechart.styles.Bar;
import com.steema.teechart.styles.Bubble;
import com.steema.teechart.styles.CustomStack;
import com.steema.teechart.styles.FastLine;
import com.steema.teechart.styles.Gantt;
import com.steema.teechart.styles.HorizArea;
import com.steema.teechart.styles.HorizBar;
import com.steema.teechart.styles.HorizLine;
import com.steema.teechart.styles.Line;
import com.steema.teechart.styles.MarksStyle;
import com.steema.teechart.styles.MultiAreas;
import com.steema.teechart.styles.MultiBars;
import com.steema.teechart.styles.Pie;
import com.steema.teechart.styles.PointerStyle;
import com.steema.teechart.styles.Series;
import com.steema.teechart.styles.SeriesPointer;
import com.steema.teechart.styles.ValueList;
import wfr.database.CachedRowSetImpl2;

import java.io.PrintWriter;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.a;

import wfr.com.WFRAccessPermission;
import wfr.com.WFRAppearance;
import wfr.com.WFRComponent;
import wfr.com.WFRSystem;
import wfr.database.DBConnection;
import wfr.database.WFRResultSet;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRException;
import wfr.rules.Variant;
import wfr.rules.VariantPool;
import wfr.rules.WFRRule;
import wfr.rules.WFRRuleClient;
import wfr.sys.Criteria;
import wfr.sys.PreparedSQL;
import wfr.sys.WFRData;
import wfr.sys.WFRFormData;
import wfr.sys.WFRPrintWriter;
import wfr.util.Functions;

/**
 * Builds one series of an HTMLChart; the static code tables below turn numeric component property
 * values into TeeChart enum values.
 */
public class HTMLSerie extends HTMLElement {
    private static final long serialVersionUID = 2748977133443478746L;
    /**
     * Same text as the end-date column name given to rule-produced Gantt rows in
     * getGanttResultSet.
     */
    private static final String END_DATE_FIELD = "EndDateField";
    /**
     * Several codes share a value (DOTS, FLOW, STACKED and LABELPERCENT are all 2), so each
     * constant only has meaning for the property it is compared against.
     */
    public static final int DOTS = 2;
    /**
     * Marks-content code read from CONTEUDO_MARCAS in setMarks.
     */
    public static final int PERCENTTOTAL = 7;

    /**
     * Disposition code to area stacking mode; filled in the static block and read by
     * setDisposition.
     */
    private static final Map<Integer, MultiAreas> AREA_STACK_MAPPING = new HashMap(3);
    public static final int PERCENT = 6;
    /**
     * Marks-content codes VALUE, XVALUE and XY, handled in setMarks.
     */
    public static final int XY = 10;
    /**
     * ORIGEM_DADOS value that makes the plot methods take their rows from the configured rule
     * instead of the SQL query.
     */
    public static final int FLOW = 2;
    public static final int VALUE = 8;
    /**
     * TIPO_PLOTAGEM value for which a line series is drawn as a pen line instead of pointers.
     */
    public static final int PEN = 1;
    /**
     * Disposition code to line stacking mode; codes 1, 3 and 6 have no entry, so setDisposition
     * leaves such lines unchanged.
     */
    private static final Map<Integer, CustomStack> LINE_STACK_MAPPING = new HashMap(4);
    /**
     * Bubble-style code read from ESTILO_BOLHA to pointer shape; a code with no entry yields null,
     * which is passed straight to setStyle.
     */
    private static final Map<Integer, PointerStyle> BUBBLE_STACK_MAPPING = new HashMap();
    private static final String TASK_FIELD = "TaskField";
    /**
     * Owning chart, used for its description or name in plotting error messages.
     */
    public HTMLChart htmlChart = null;
    private static final String NEXT_TASK_FIELD = "NextTaskField";
    public static final int LABELVALUE = 4;
    public static final int LABELPERCENTTOTAL = 3;

    private static final String LABEL_FIELD = "LabelField";
    private static final String START_DATE_FIELD = "StartDateField";
    private static final String Y_VALUE_FIELD = "YValueField";
    private static final String RADIUS_FIELD = "RadiusField";

    /**
     * Event handlers run by processEvents after the parent's own events.
     */
    protected List<String> onPlotSerie = new ArrayList<>();
    public static final int LEGEND = 5;

    private static final String VALUE_FIELD = "ValueField";
    public static final int XVALUE = 9;

    public static final int STACKED = 2;
    public static final int SIDEALL = 1;
    public static final int SIDE = 4;
    public static final int SELFSTACK = 3;
    /**
     * ORIGEM_DADOS value that makes the plot methods run the component's own SQL query.
     */
    public static final int RESULTSET = 1;
    public static final int LABELPERCENT = 2;
    public static final int LABEL = 1;

    /**
     * Java overload resolution sends this to plotChart(Gantt), which reads task, start, end and
     * next-task columns instead of X/Y values.
     */
    public void fillChart(Gantt series) throws Exception {
        setSeriesProperties(series);
        plotChart(series);
    }

    /**
     * Disposition code to bar layout, shared by Bar and HorizBar in setDisposition; all six codes
     * 1 to 6 are mapped.
     */
    private static final Map<Integer, MultiBars> BAR_STACK_MAPPING = new HashMap(6);
    /**
     * Reports whether the named column is declared as VARCHAR, CHAR or LONGVARCHAR; a null or
     * empty name returns false without touching the row set, while an unknown name makes
     * findColumn throw.
     */
    private boolean isString(ResultSet rs, String fieldName) throws SQLException {
        boolean rc = false;
        if ((rs != null) && (fieldName != null) && (fieldName.length() > 0)) {
            int idx = rs.findColumn(fieldName);
            switch (rs.getMetaData().getColumnType(idx)) {
                case Types.VARCHAR:
                case Types.CHAR:
                case Types.LONGVARCHAR:
                    rc = true;
                    break;
            }
        }
        return rc;
    }

    /**
     * Each row is placed by the JDBC types of the X (CAMPO_VALOR) and Y (CAMPO_VALOR_Y) columns:
     * no X value gives a Y-only point, date X takes a date or numeric Y, numeric X needs a numeric
     * Y, and any other combination stops plotting with a chart error. Field names are trimmed, and
     * the result set is closed even when an exception is thrown.
     */
    public void plotChart(Series series) throws Exception {
        ResultSet rsSerie = null;
        try {
            // Any other ORIGEM_DADOS value leaves rsSerie null and skips both fetches.
            switch (this.component.getPropertyAsInt(ComponentProperty.ORIGEM_DADOS)) {
                case RESULTSET:
                    rsSerie = getSeriesResultSet();
                    break;
                case FLOW:
                    // The flow fetch rewrites CAMPO_ETIQUETA, CAMPO_VALOR and CAMPO_VALOR_Y to
                    // fixed column names, so those properties must be read after this call, as the
                    // lines below do.
                    rsSerie = getSeriesResultSet(1, null);
                    break;
            }

            setMarks(series);
            String labelField = this.component.getProperty(ComponentProperty.CAMPO_ETIQUETA);
            labelField = labelField.trim();
            // A blank label field turns labels off for every row instead of making getString fail
            // on an empty column name.
            boolean bUseLabel = labelField.length() > 0;
            String valueField = this.component.getProperty(ComponentProperty.CAMPO_VALOR);
            valueField = valueField.trim();
            boolean bUseValue = valueField.length() > 0;
            String yValueField = this.component.getProperty(ComponentProperty.CAMPO_VALOR_Y).trim();
            while (rsSerie.next()) {
                // The type checks use column metadata, so they give the same answer on every row;
                // an empty field name makes them false without a lookup.
                boolean bDateX = isDate(rsSerie, valueField);
                boolean bNumericX = isNumeric(rsSerie, valueField);
                boolean bDateY = isDate(rsSerie, yValueField);
                boolean bNumericY = isNumeric(rsSerie, yValueField);
                String chartDesc;
                // The chart description, or its name when the description is blank, identifies the
                // chart in the error messages below.
                if (((chartDesc = this.htmlChart.getDescription()) == null) || (chartDesc.trim().length() == 0)) {
                    chartDesc = this.htmlChart.getName();
                }
                String label = null;
                if (bUseLabel) {
                    label = rsSerie.getString(labelField);
                }
                boolean bAddLabel = (label != null) && (label.length() > 0);
                boolean bUseXValue = false;
                if (bUseValue) {
                    // The X value is tested per row, so a row whose X column is SQL NULL still
                    // plots as a Y-only point even when an X field is configured.
                    bUseXValue = rsSerie.getObject(valueField) != null;
                }
                // No X value: the point gets only its Y value and TeeChart numbers it by position,
                // labelled when the row has a non-empty label.
                if (!bUseXValue) {
                    if (bAddLabel) {
                        series.add(rsSerie.getDouble(yValueField), label);
                    } else {
                        series.add(rsSerie.getDouble(yValueField));
                    }
                } else if (bDateX) {
                    if (bDateY) {
                        // Both axes dates: each DateTime is built by getDateTime from the column's
                        // date, time or timestamp type, or by parsing its text.
                        series.add(getDateTime(rsSerie, valueField), getDateTime(rsSerie, yValueField));
                    } else if (bNumericY) {
                        if (bAddLabel) {
                            series.add(getDateTime(rsSerie, valueField), rsSerie.getDouble(yValueField), label);
                        } else {
                            // Without a label the date/number point still gets an empty string as
                            // its label.
                            series.add(getDateTime(rsSerie, valueField), rsSerie.getDouble(yValueField), "");
                        }
                    } else {
                        String dateYDetail = getResources().getString(ExceptionMessage.ERROR_TEXT_X_Y_AXIS);

                        // A date X with a Y that is neither date nor numeric is rejected; the
                        // series description, chart text and localized detail fill the message.
                        throw new WFRException(ExceptionMessage.ERROR_CHART_ERROR_MESSAGE, new Object[]{series.getDescription(), chartDesc, dateYDetail});
                    }
                } else if (bNumericX) {
                    if (bNumericY) {
                        if (bAddLabel) {
                            // Numeric X and Y, for example X=3 and Y=7.5, add the point (3, 7.5)
                            // with the row's label when it has one.
                            series.add(rsSerie.getDouble(valueField), rsSerie.getDouble(yValueField), label);
                        } else {
                            series.add(rsSerie.getDouble(valueField), rsSerie.getDouble(yValueField));
                        }
                    } else {
                        String dateYDetail = getResources().getString(ExceptionMessage.ERROR_DATE_TIME_Y_AXIS);

                        throw new WFRException(ExceptionMessage.ERROR_CHART_ERROR_MESSAGE, new Object[]{series.getDescription(), chartDesc, dateYDetail});
                    }
                } else {
                    // The X column is set and has a value but is neither date nor numeric, for
                    // instance text, which this plotting mode cannot place.
                    String dateYDetail = getResources().getString(ExceptionMessage.ERROR_TEXT_X_AXIS_EXIST_Y_AXIS);

                    throw new WFRException(ExceptionMessage.ERROR_CHART_ERROR_MESSAGE, new Object[]{series.getDescription(), chartDesc, dateYDetail});
                }
            }
        } finally {
            DBConnection.close(rsSerie);
        }
    }

    /**
     * Older bar plotting: CAMPO_VALOR is the only value read per row, with the optional label. The
     * flow path goes through getBarAndPieResultSet, which also accepts a map returned by the rule.
     */
    public void plotChartLegacy(Bar series) throws Exception {
        ResultSet rsSerie = null;
        try {
            switch (this.component.getPropertyAsInt(ComponentProperty.ORIGEM_DADOS)) {
                case RESULTSET:
                    rsSerie = getSeriesResultSet();
                    break;
                case FLOW:
                    rsSerie = getBarAndPieResultSet(1, null);
                    break;
            }
            setMarks(series);
            String labelField = this.component.getProperty(ComponentProperty.CAMPO_ETIQUETA);
            // Unlike plotChart, the field names are not trimmed here.
            boolean bUseLabel = labelField.length() > 0;
            String valueField = this.component.getProperty(ComponentProperty.CAMPO_VALOR);
            while (rsSerie.next()) {
                if (bUseLabel) {
                    String label = rsSerie.getString(labelField);
                    boolean bAddLabel = (label != null) && (label.length() > 0);
                    if (bAddLabel) {
                        series.add(rsSerie.getDouble(valueField), label);
                    } else {
                        series.add(rsSerie.getDouble(valueField));
                    }
                } else {
                    series.add(rsSerie.getDouble(valueField));
                }
            }
        } finally {
            DBConnection.close(rsSerie);
        }
    }

    /**
     * An advanced system property, read as a boolean, switches bars to plotChartLegacy, which
     * reads only CAMPO_VALOR as the bar value; otherwise the X/Y rules of plotChart apply.
     */
    public void fillChart(Bar series) throws Exception {
        setSeriesProperties(series);
        String propValue = this.sys.getAdvancedProperty(a.a(""));
        boolean useLegacyMode = Functions.stringToBoolean(propValue);
        if (useLegacyMode) {
            plotChartLegacy(series);
        } else {
            plotChart(series);
        }
    }

    /**
     * Pie points come from the general plotChart; the explode distance is set after the slices
     * exist.
     */
    public void fillChart(Pie pie) throws Exception {
        setSeriesProperties(pie);
        plotChart(pie);
        // DISTANCIA_MAIOR_FATIA sets how far the largest slice is pulled out.
        pie.setExplodeBiggest(this.component.getPropertyAsInt(ComponentProperty.DISTANCIA_MAIOR_FATIA));
    }

    /**
     * Sets marks visibility from MOSTRAR_MARCAS and maps the CONTEUDO_MARCAS code to a marks
     * style. An unknown code falls back to VALUE. Because every plot method calls this after
     * setSeriesProperties, its visibility replaces the one taken from VISIVEL.
     */
    public void setMarks(Series series) {
        series.getMarks().setVisible(this.component.getPropertyAsBool(ComponentProperty.MOSTRAR_MARCAS));
        switch (this.component.getPropertyAsInt(ComponentProperty.CONTEUDO_MARCAS)) {
            case LABEL:
                series.getMarks().setStyle(MarksStyle.LABEL);
                break;
            case PERCENT:
                series.getMarks().setStyle(MarksStyle.PERCENT);
                break;
            case LABELPERCENT:
                series.getMarks().setStyle(MarksStyle.LABELPERCENT);
                break;
            case LEGEND:
                series.getMarks().setStyle(MarksStyle.LEGEND);
                break;
            case VALUE:
                series.getMarks().setStyle(MarksStyle.VALUE);
                break;
            case XVALUE:
                series.getMarks().setStyle(MarksStyle.XVALUE);
                break;
            case LABELVALUE:
                series.getMarks().setStyle(MarksStyle.LABELVALUE);
                break;
            case PERCENTTOTAL:
                series.getMarks().setStyle(MarksStyle.PERCENTTOTAL);
                break;
            case LABELPERCENTTOTAL:
                series.getMarks().setStyle(MarksStyle.LABELPERCENTTOTAL);
                break;
            case XY:
                series.getMarks().setStyle(MarksStyle.XY);
                break;
            default:
                series.getMarks().setStyle(MarksStyle.VALUE);
        }
    }

    /**
     * Applies the pie-only circled flag, then the settings shared by all series.
     */
    public void setSeriesProperties(Pie pie) {
        pie.setCircled(this.component.getPropertyAsBool(ComponentProperty.CIRCULAR));
        setSeriesProperties((Series) pie);
    }

    /**
     * Converts a DATE, TIME or TIMESTAMP column through its millisecond value. Any other column
     * type is read as text and parsed with Functions.toDate. Returns null for a null row set or a
     * blank field name.
     */
    private DateTime getDateTime(ResultSet rs, String field) throws SQLException {
        DateTime result = null;
        if ((rs != null) && (field != null) && (field.length() > 0)) {
            int idx = rs.findColumn(field);
            switch (rs.getMetaData().getColumnType(idx)) {
                case Types.DATE:
                    // A NULL date, time or timestamp value makes getTime throw here, so the date
                    // columns must hold values on every plotted row.
                    result = new DateTime(rs.getDate(field).getTime());
                    break;
                case Types.TIME:
                    result = new DateTime(rs.getTime(field).getTime());
                    break;
                case Types.TIMESTAMP:
                    result = new DateTime(rs.getTimestamp(field).getTime());
                    break;
                default:
                    result = new DateTime(Functions.toDate(rs.getString(field)).getTime());
            }
        }
        return result;
    }

    public HTMLChart getHtmlChart() {
        return this.htmlChart;
    }

    /**
     * Called with the static type Series, this uses the Series overloads of setSeriesProperties
     * and plotChart whatever subtype is passed at run time.
     */
    public void fillChart(Series series) throws Exception {
        setSeriesProperties(series);
        plotChart(series);
    }

    public void fillChart(FastLine series) throws Exception {
        setSeriesProperties(series);
        plotChart(series);
    }

    /**
     * Pen mode gives a dash-dot line whose width comes from LINHA_ESPESSURA and a visible
     * one-pixel black outline. Any other mode shows rectangle pointers with inflated margins. The
     * shared series settings are applied afterwards.
     */
    public void setSeriesProperties(Line series) {
        int lineTipo = this.component.getPropertyAsInt(ComponentProperty.TIPO_PLOTAGEM);
        if (lineTipo == PEN) {
            ChartPen linePen = series.getLinePen();
            linePen.setWidth(this.component.getPropertyAsInt(ComponentProperty.LINHA_ESPESSURA));
            linePen.setStyle(DashStyle.DASHDOT);
            linePen = series.getOutLine();
            linePen.setWidth(1);
            linePen.setColor(Color.BLACK);
            linePen.setVisible(true);
        } else {
            SeriesPointer pointer = series.getPointer();
            pointer.setInflateMargins(true);
            pointer.setStyle(PointerStyle.RECTANGLE);
            pointer.setVisible(true);
            pointer.setInflateMargins(true);
        }
        setSeriesProperties((Series) series);
    }

    /**
     * Applies the settings every series type shares: marks visibility, legend presence, color,
     * title, color-per-point and value format. It also installs a legend resolver on the enclosing
     * TChart.
     */
    public void setSeriesProperties(Series series) {
        series.getMarks().setVisible(Boolean.parseBoolean(this.component.getProperty(ComponentProperty.VISIVEL)));
        series.setShowInLegend(this.component.getPropertyAsBool(ComponentProperty.APARECER_EM_LEGENDA));
        // Color is only set when a COR value is present; the text is turned into a color code by
        // WFRAppearance.
        if ((this.component.getProperty(ComponentProperty.COR) != null) && (this.component.getProperty(ComponentProperty.COR) != "")) {
            series.setColor(Color.fromCode(WFRAppearance.getColor(this.component.getProperty(ComponentProperty.COR))));
        }
        series.setTitle(this.component.getProperty(ComponentProperty.TITULO));
        series.setColorEach(Boolean.parseBoolean(this.component.getProperty(ComponentProperty.COR_PARA_CADA)));
        int precisionNumber = 0;
        // A positive per-series precision wins; otherwise a non-empty advanced system property is
        // parsed as an integer, and text that is not a number throws NumberFormatException.
        if (this.component.getPropertyAsInt(ComponentProperty.SERIES_PRECISAO_CASAS_DECIMAIS) > 0) {
            precisionNumber = this.component.getPropertyAsInt(ComponentProperty.SERIES_PRECISAO_CASAS_DECIMAIS);
        } else if (this.sys.getAdvancedProperty(a.a("")).length() > 0) {
            precisionNumber = Integer.parseInt(this.sys.getAdvancedProperty(a.a("")));
        }
        // The format is a fixed prefix followed by one '#' per decimal place, so a precision of 3
        // appends "###"; zero or less keeps TeeChart's default format.
        if (precisionNumber > 0) {
            String precision = a.a("");
            precision = precision + Functions.stringRepeat("#", precisionNumber);
            series.setValueFormat(precision);
        }
        // The resolver can only be installed when the chart's parent is a TChart; otherwise
        // legends keep their default text.
        if ((series.getChart().getParent() instanceof TChart)) {
            TChart teeChart = (TChart) series.getChart().getParent();
            // Reformats percentage legend texts; other legend styles are left untouched
            LegendResolver legandResolver = new LegendResolver() {
                public String getItemText(Legend legend, LegendStyle legendStyle, int position, String def) {
                    if (legend.getTextStyle() != LegendTextStyle.PERCENT) {
                        return def;
                    }
                    // Drops the last character of the default text, swaps one substring for
                    // another and parses what remains as a double, which must succeed or
                    // NumberFormatException is thrown. The number is multiplied by 100 (0.25
                    // becomes 25.0), then formatted and given a suffix.
                    String percent = def.substring(0, def.length() - 1).trim();
                    DecimalFormat df = new DecimalFormat(a.a(""));
                    percent = percent.replace(a.a(""), a.a(""));
                    double percentDouble = Double.parseDouble(percent) * 100.0D;
                    return df.format(percentDouble) + a.a("");
                }

                // Item positions and legend bounds are returned unchanged; only the text is
                // customised.
                public LegendItemCoordinates getItemCoordinates(Legend legend, LegendItemCoordinates current) {
                    return current;
                }

                public Rectangle getBounds(Legend legend, Rectangle current) {
                    return current;
                }
            };
            teeChart.setLegendResolver(legandResolver);
        }
    }

    /**
     * Turns off drawing of every point on fast lines before the shared settings.
     */
    public void setSeriesProperties(FastLine series) {
        series.setDrawAllPoints(false);
        setSeriesProperties((Series) series);
    }

    /**
     * Builds the series for the chart-type code in TIPO_GRAFICO and fills it. Text that is not a
     * number throws NumberFormatException, and an unlisted code creates no series. Only line,
     * area, bar and their horizontal forms get a stacking layout; pie, bubble, Gantt and fast line
     * do not.
     */
    public void designSerie(TChart tchart) throws Exception {
        switch (Integer.parseInt(this.component.getProperty(ComponentProperty.TIPO_GRAFICO))) {
            case HTMLChart.PIE_CHART:
                Pie pie = new Pie(tchart.getChart());
                fillChart(pie);
                break;
            case HTMLChart.BUBBLE_CHART:
                Bubble bubble = new Bubble(tchart.getChart());
                fillChart(bubble);
                break;
            case HTMLChart.LINE_CHART:
                Line line = new Line(tchart.getChart());
                setDisposition(line);
                // The fillChart overload is chosen from the variable's declared type when
                // compiling, so each case reaches the most specific overload that fits.
                fillChart(line);
                break;
            case HTMLChart.AREA_CHART:
                Area area = new Area(tchart.getChart());
                setDisposition(area);
                fillChart(area);
                break;
            case HTMLChart.HORIZONTAL_BAR:
                HorizBar horizBar = new HorizBar(tchart.getChart());
                setDisposition(horizBar);
                fillChart(horizBar);
                break;
            case HTMLChart.HORIZONTAL_AREA:
                HorizArea horizArea = new HorizArea(tchart.getChart());
                setDisposition(horizArea);
                fillChart(horizArea);
                break;
            case HTMLChart.HORIZONTAL_LINE:
                HorizLine horizLine = new HorizLine(tchart.getChart());
                setDisposition(horizLine);
                fillChart(horizLine);
                break;
            case HTMLChart.BAR_CHART:
                Bar bar = new Bar(tchart.getChart());
                setDisposition(bar);
                fillChart(bar);
                break;
            case HTMLChart.GANTT_CHART:
                Gantt gantt = new Gantt(tchart.getChart());
                fillChart(gantt);
                break;
            case HTMLChart.FAST_LINE_CHART:
                FastLine fastline = new FastLine(tchart.getChart());
                fillChart(fastline);
        }
    }

    /**
     * Runs the component's SQL on its configured data source after the data layer fills in
     * parameters from the current row set and request.
     */
    public ResultSet getSeriesResultSet() throws Exception {
        PreparedSQL sql = this.data.parseParams(this.component.getProperty(ComponentProperty.SQL), this.rs, this.request);
        return this.data.connection(this.component.getProperty(ComponentProperty.FONTEDEDADOS)).getResultSet(sql);
    }

    /**
     * Rule path for X/Y series. It first rewrites the label, X and Y field properties to fixed
     * column names, so later reads pick those names. A non-empty list from the rule becomes a
     * cached row set with a VARCHAR label and DOUBLE X and Y columns, placed before the first row.
     * An empty list, a non-list result or no configured rule falls back to the SQL query, which
     * must then return columns with those same names.
     */
    protected ResultSet getSeriesResultSet(int parallelId, Criteria criteria) throws Exception {
        ResultSet seriesRs = null;
        this.component.setProperty(ComponentProperty.CAMPO_ETIQUETA, "LabelField");
        this.component.setProperty(ComponentProperty.CAMPO_VALOR, "ValueField");
        this.component.setProperty(ComponentProperty.CAMPO_VALOR_Y, "YValueField");
        Object o = executeGetDataListRule(parallelId, criteria);
        if ((o instanceof List)) {
            List rows = (List) o;
            if (rows.size() > 0) {
                List names = new ArrayList(2);
                names.add("LabelField");
                names.add("ValueField");
                names.add("YValueField");
                List types = new ArrayList(2);
                types.add(Types.VARCHAR);
                types.add(Types.DOUBLE);
                types.add(Types.DOUBLE);
                CachedRowSetImpl2 cachedRowSet = new CachedRowSetImpl2();
                cachedRowSet.populateList(names, types, rows);
                cachedRowSet.beforeFirst();
                seriesRs = cachedRowSet;
            } else {
                seriesRs = getSeriesResultSet();
            }
        } else {
            seriesRs = getSeriesResultSet();
        }
        return seriesRs;
    }

    /**
     * True for the JDBC integer, decimal and floating types and for BIT, so a boolean bit column
     * counts as numeric and plots as 0 or 1.
     */
    private boolean isNumeric(ResultSet rs, String fieldName) throws SQLException {
        boolean rc = false;
        if ((rs != null) && (fieldName != null) && (fieldName.length() > 0)) {
            int idx = rs.findColumn(fieldName);
            switch (rs.getMetaData().getColumnType(idx)) {
                case Types.BIT:
                case Types.TINYINT:
                case Types.BIGINT:
                case Types.NUMERIC:
                case Types.DECIMAL:
                case Types.INTEGER:
                case Types.SMALLINT:
                case Types.FLOAT:
                case Types.REAL:
                case Types.DOUBLE:
                    rc = true;
            }
        }
        return rc;
    }

    static {
        // Disposition codes as stored in DISPOSICAO: for example, 5 gives 100% stacking for bars,
        // lines and areas alike.
        BAR_STACK_MAPPING.put(Integer.valueOf(1), MultiBars.SIDE);
        BAR_STACK_MAPPING.put(Integer.valueOf(2), MultiBars.STACKED);
        BAR_STACK_MAPPING.put(Integer.valueOf(3), MultiBars.SELFSTACK);
        BAR_STACK_MAPPING.put(Integer.valueOf(4), MultiBars.NONE);
        BAR_STACK_MAPPING.put(Integer.valueOf(5), MultiBars.STACKED100);
        BAR_STACK_MAPPING.put(Integer.valueOf(6), MultiBars.SIDEALL);

        LINE_STACK_MAPPING.put(Integer.valueOf(2), CustomStack.STACK);
        LINE_STACK_MAPPING.put(Integer.valueOf(4), CustomStack.NONE);
        LINE_STACK_MAPPING.put(Integer.valueOf(5), CustomStack.STACK100);
        LINE_STACK_MAPPING.put(Integer.valueOf(7), CustomStack.OVERLAP);

        AREA_STACK_MAPPING.put(Integer.valueOf(2), MultiAreas.STACKED);
        AREA_STACK_MAPPING.put(Integer.valueOf(4), MultiAreas.NONE);
        AREA_STACK_MAPPING.put(Integer.valueOf(5), MultiAreas.STACKED100);

        // Bubble shape codes follow PointerStyle order from rectangle upward.
        BUBBLE_STACK_MAPPING.put(Integer.valueOf(1), PointerStyle.RECTANGLE);
        BUBBLE_STACK_MAPPING.put(Integer.valueOf(2), PointerStyle.CIRCLE);
        BUBBLE_STACK_MAPPING.put(Integer.valueOf(3), PointerStyle.TRIANGLE);
        BUBBLE_STACK_MAPPING.put(Integer.valueOf(4), PointerStyle.DOWNTRIANGLE);
        BUBBLE_STACK_MAPPING.put(Integer.valueOf(5), PointerStyle.CROSS);
        BUBBLE_STACK_MAPPING.put(Integer.valueOf(6), PointerStyle.DIAGCROSS);
        BUBBLE_STACK_MAPPING.put(Integer.valueOf(7), PointerStyle.STAR);
        BUBBLE_STACK_MAPPING.put(Integer.valueOf(8), PointerStyle.DIAMOND);
        BUBBLE_STACK_MAPPING.put(Integer.valueOf(9), PointerStyle.SMALLDOT);
        BUBBLE_STACK_MAPPING.put(Integer.valueOf(10), PointerStyle.NOTHING);
        BUBBLE_STACK_MAPPING.put(Integer.valueOf(11), PointerStyle.LEFTTRIANGLE);
        BUBBLE_STACK_MAPPING.put(Integer.valueOf(12), PointerStyle.RIGHTTRIANGLE);
        BUBBLE_STACK_MAPPING.put(Integer.valueOf(12), PointerStyle.POLISHEDSPHERE);
    }

    /**
     * Rule path for Gantt series: fixes the label, task, start, end and next-task field names,
     * then wraps a non-empty rule list as five columns (VARCHAR, INTEGER, DATE, DATE, INTEGER).
     * Otherwise it falls back to the SQL query.
     */
    private ResultSet getGanttResultSet(int parallelId, Criteria criteria) throws Exception, SQLException {
        ResultSet seriesRs = null;
        this.component.setProperty(ComponentProperty.CAMPO_ETIQUETA, "LabelField");
        this.component.setProperty(ComponentProperty.CAMPO_TAREFA, "TaskField");
        this.component.setProperty(ComponentProperty.CAMPO_DATA_INICIO, "StartDateField");
        this.component.setProperty(ComponentProperty.CAMPO_DATA_FIM, "EndDateField");
        this.component.setProperty(ComponentProperty.CAMPO_PROXIMA_TAREFA, "NextTaskField");
        Object o = executeGetDataListRule(parallelId, criteria);
        if ((o instanceof List)) {
            List rows = (List) o;
            if (rows.size() > 0) {
                List names = new ArrayList(2);
                names.add("LabelField");
                names.add("TaskField");
                names.add("StartDateField");
                names.add("EndDateField");
                names.add("NextTaskField");
                List types = new ArrayList(4);
                types.add(Types.VARCHAR);
                types.add(Types.INTEGER);
                types.add(Types.DATE);
                types.add(Types.DATE);
                types.add(Types.INTEGER);
                CachedRowSetImpl2 cachedRowSet = new CachedRowSetImpl2();
                cachedRowSet.populateList(names, types, rows);
                cachedRowSet.beforeFirst();
                seriesRs = cachedRowSet;
            } else {
                seriesRs = getSeriesResultSet();
            }
        } else {
            seriesRs = getSeriesResultSet();
        }
        return seriesRs;
    }

    /**
     * True only for DATE, TIME and TIMESTAMP columns; a null row set or blank field name returns
     * false.
     */
    private boolean isDate(ResultSet rs, String fieldName) throws SQLException {
        boolean rc = false;
        if ((rs != null) && (fieldName != null) && (fieldName.length() > 0)) {
            int idx = rs.findColumn(fieldName);
            switch (rs.getMetaData().getColumnType(idx)) {
                case Types.DATE:
                case Types.TIME:
                case Types.TIMESTAMP:
                    rc = true;
            }
        }
        return rc;
    }

    public HTMLSerie(HTMLInterface htmli, WFRData data, WFRSystem sys, WFRComponent component, ResultSet rs, PrintWriter out) throws Exception {
        super(htmli, data, sys, component, rs, out);
    }

    /**
     * Adds one bar per row from its start to its end date on vertical position i, in row order. A
     * second pass then links each bar to the bar of its next task.
     */
    public void plotChart(Gantt series) throws Exception {
        ResultSet rsSerie = null;
        try {
            switch (this.component.getPropertyAsInt(ComponentProperty.ORIGEM_DADOS)) {
                case RESULTSET:
                    rsSerie = getSeriesResultSet();
                    break;
                case FLOW:
                    rsSerie = getGanttResultSet(1, null);
                    break;
            }
            setMarks(series);
            String labelField = this.component.getProperty(ComponentProperty.CAMPO_ETIQUETA);
            String taskField = this.component.getProperty(ComponentProperty.CAMPO_TAREFA);
            String startDateField = this.component.getProperty(ComponentProperty.CAMPO_DATA_INICIO);
            String endDateField = this.component.getProperty(ComponentProperty.CAMPO_DATA_FIM);
            String nextTaskField = this.component.getProperty(ComponentProperty.CAMPO_PROXIMA_TAREFA);
            // Without a next-task field every row records null, so no links are drawn.
            boolean bUseNextTask = nextTaskField.length() > 0;
            int i = 0;
            ArrayList nextTasks = new ArrayList();
            // task id -> row position in the series
            HashMap taskIds = new HashMap();
            while (rsSerie.next()) {
                String task = rsSerie.getString(labelField);
                int taskId = rsSerie.getInt(taskField);
                Date startDt = rsSerie.getDate(startDateField);
                DateTime startDate = new DateTime(startDt.getTime());
                Date endDt = rsSerie.getDate(endDateField);
                DateTime endDate = new DateTime(endDt.getTime());
                series.add(startDate, endDate, i, task);
                // Task ids map to row positions; when an id repeats, the later row replaces the
                // earlier one as the link target.
                taskIds.put(Integer.valueOf(taskId), Integer.valueOf(i));
                if (bUseNextTask) {
                    if (rsSerie.getObject(nextTaskField) != null) {
                        int nextTaskId = rsSerie.getInt(nextTaskField);
                        nextTasks.add(nextTaskId);
                    } else {
                        nextTasks.add(null);
                    }
                } else {
                    nextTasks.add(null);
                }
                i++;
            }
            Integer pos = Integer.valueOf(0);
            ValueList gntNextTasks = series.getNextTasks();
            // Link each row to the position of its next task, or -1 when there is none
            for (int j = 0; j < nextTasks.size(); j++) {
                // Example: rows with task ids 10 and 20, where the first names 20 as its next
                // task, get next-task values 1 and -1. A null or unknown id also finds no position
                // and stores -1.
                pos = (Integer) taskIds.get(nextTasks.get(j));
                if (pos != null) {
                    gntNextTasks.setValue(j, pos.intValue());
                } else {
                    gntNextTasks.setValue(j, -1.0D);
                }
            }
            // Connecting lines are made visible with the line pen's settings copied onto them.
            series.getConnectingPen().setVisible(true);
            series.getConnectingPen().assign(series.getLinePen());
            series.getConnectingPen().setUsesVisible(true);
        } finally {
            DBConnection.close(rsSerie);
        }
    }

    /**
     * Rule path for bar and pie series in legacy mode. Only the label and value field names are
     * fixed. The rule may return a list of rows or a map, whose entries become [key, value] rows.
     */
    private ResultSet getBarAndPieResultSet(int parallelId, Criteria criteria) throws Exception, SQLException {
        ResultSet seriesRs = null;
        this.component.setProperty(ComponentProperty.CAMPO_ETIQUETA, "LabelField");
        this.component.setProperty(ComponentProperty.CAMPO_VALOR, "ValueField");
        Object o = executeGetDataListRule(parallelId, criteria);
        if (((o instanceof Map)) || ((o instanceof List))) {
            Object list = o;
            if ((o instanceof Map)) {
                Map values = (Map) o;
                // An empty map becomes an empty list, which drops through to the SQL fallback
                // below.
                if (values.size() == 0) {
                    list = Collections.emptyList();
                } else {
                    list = new ArrayList(values.size());
                    for (Object objVal : values.keySet()) {
                        List temp = new ArrayList(2);
                        temp.add(objVal);
                        temp.add(values.get(objVal));
                        ((List) list).add(temp);
                    }
                    // The rule's returned map is emptied once its entries have been copied into
                    // rows.
                    values.clear();
                }
            }
            if ((list instanceof List)) {
                List rows = (List) list;
                // Rows are wrapped as a VARCHAR label column and a DOUBLE value column.
                if (rows.size() > 0) {
                    List names = new ArrayList(2);
                    names.add("LabelField");
                    names.add("ValueField");
                    List types = new ArrayList(2);
                    types.add(Types.VARCHAR);
                    types.add(Types.DOUBLE);
                    CachedRowSetImpl2 cachedRowSet = new CachedRowSetImpl2();
                    cachedRowSet.populateList(names, types, rows);
                    cachedRowSet.beforeFirst();
                    seriesRs = cachedRowSet;
                } else {
                    seriesRs = getSeriesResultSet();
                }
            } else {
                seriesRs = getSeriesResultSet();
            }
        } else {
            seriesRs = getSeriesResultSet();
        }
        return seriesRs;
    }

    /**
     * Draws areas as stairs when DEGRAU is set, then applies the shared settings.
     */
    public void setSeriesProperties(Area series) {
        series.setStairs(this.component.getPropertyAsBool(ComponentProperty.DEGRAU));
        setSeriesProperties((Series) series);
    }

    /**
     * Runs the server rule named in NOME_FLUXO and returns whatever object it produces. With no
     * rule name it returns null and callers fall back to SQL. Rules handled by the JavaScript
     * manager are refused with an exception.
     */
    private Object executeGetDataListRule(int parallelId, Criteria criteria) throws Exception {
        Object result = null;
        String ruleName = this.component.getProperty(ComponentProperty.NOME_FLUXO);
        if ((ruleName != null) && (ruleName.length() > 0)) {
            if (this.sys.getJSManager().isJSRule(ruleName)) {
                throw new Exception(a.a(""));
            }
            // The rule gets three arguments: the parallel id, and the value and type of the
            // criteria's first key only, or two null variants when no criteria are given.
            Variant[] params = new Variant[3];
            params[0] = VariantPool.get(parallelId);
            if ((criteria != null) && (criteria.size() != 0)) {
                String key = (String) criteria.getKeys().next();
                Criteria.CriteriaItem item = criteria.getItem(key);
                params[1] = VariantPool.get(item.value);
                params[2] = VariantPool.get(item.type);
            } else {
                params[1] = Variant.VARIANT_NULL;
                params[2] = Variant.VARIANT_NULL;
            }
            DBConnection dc = this.data.connection();
            try {
                WFRRuleClient client = new WFRRuleClient(this.sys, this.data, null, this.request);

                // The current row set must be a WFRResultSet, because it is cast to fill the form
                // data the rule sees.
                WFRFormData frmData = new WFRFormData((WFRResultSet) this.rs, this.request, this.component.getForm(), this.data, this.out);
                frmData.fill((WFRResultSet) this.rs);
                WFRRule rule = this.sys.getRuleManager().getRuleClass(ruleName, client, dc, frmData, this.htmli.isDevelopmentMode());
                // The rule runs inside a transaction that is committed on success.
                dc.startTransactionIfNecessary();
                result = rule.execute(params).getObject();
                dc.commitTransaction();
            } catch (Exception e) {
                logger.error("SYSTEM", this.sys.getCode(), a.a("") + ruleName + a.a(""), e);
                try {
                    if (dc != null) {
                        dc.rollbackTransaction();
                    }
                } catch (Exception ee) {
                    logger.error("SYSTEM", this.sys.getCode(), a.a("") + ruleName + a.a(""), ee);
                }
                throw e;
            }
        }
        return result;
    }

    /**
     * Turns a map into a cached row set of [key, value] rows, with columns named by CAMPO_CHAVE
     * and CAMPO_LISTA, and empties the map. A fetch size of 1 moves to the first row. Any non-map
     * input returns null.
     */
    protected ResultSet getResultSetFromMap(Object o, int fetchSize) throws SQLException {
        ResultSet rs = null;
        if ((o instanceof Map)) {
            Map map = (Map) o;
            List data;
            if (map.size() == 0) {
                data = Collections.emptyList();
            } else {
                data = new ArrayList(map.size());
                for (Object key : map.keySet()) {
                    List row = new ArrayList(2);
                    row.add(key);
                    row.add(map.get(key));
                    data.add(row);
                }
                map.clear();
            }
            CachedRowSetImpl2 cachedRowSet = new CachedRowSetImpl2();
            cachedRowSet.populate2(data, this.component.getProperty(ComponentProperty.CAMPO_CHAVE), this.component.getProperty(ComponentProperty.CAMPO_LISTA));

            if (fetchSize == 1) {
                cachedRowSet.first();
            }
            rs = cachedRowSet;
        }
        return rs;
    }

    /**
     * Runs the parent's events, then the onPlotSerie handlers on the server and as a JavaScript
     * event.
     */
    public void processEvents() throws Exception {
        super.processEvents();
        processEvents(a.a(""), this.onPlotSerie);
        doJsEvent(a.a(""), this.onPlotSerie);
    }

    public void designJsObject()
            throws Exception {
        super.designJsObject();
    }

    public void setHtmlChart(HTMLChart htmlChart) {
        this.htmlChart = htmlChart;
    }

    /**
     * Bubble pointer shape, 3D shading, margin inflation and transparency all come from component
     * properties, then the shared settings follow.
     */
    public void setSeriesProperties(Bubble series) {
        series.getPointer().setStyle(BUBBLE_STACK_MAPPING.get(Integer.valueOf(this.component.getPropertyAsInt(ComponentProperty.ESTILO_BOLHA))));
        series.getPointer().setDark3D(this.component.getPropertyAsBool(ComponentProperty.MOSTRAR_3D_ESCURO_BOLHA));
        series.getPointer().setDraw3D(this.component.getPropertyAsBool(ComponentProperty.MOSTRAR_3D_BOLHA));
        series.getPointer().setInflateMargins(this.component.getPropertyAsBool(ComponentProperty.INFLAR_MARGENS));
        series.getPointer().setTransparency(this.component.getPropertyAsInt(ComponentProperty.TRANSPARENCIA));
        setSeriesProperties((Series) series);
    }

    /**
     * A series writes no HTML of its own; it only appears through the chart that owns it.
     */
    public void innerHTML(WFRPrintWriter pw, String className) throws Exception {
    }

    /**
     * Rule path for bubbles: fixes label, X, Y and radius field names and wraps a non-empty list
     * as one VARCHAR and three DOUBLE columns, otherwise falls back to SQL.
     */
    private ResultSet getBubbleResultSet(int parallelId, Criteria criteria)
            throws Exception, SQLException {
        ResultSet seriesRs = null;
        this.component.setProperty(ComponentProperty.CAMPO_ETIQUETA, "LabelField");
        this.component.setProperty(ComponentProperty.CAMPO_VALOR, "ValueField");
        this.component.setProperty(ComponentProperty.CAMPO_VALOR_Y, "YValueField");
        this.component.setProperty(ComponentProperty.CAMPO_VALOR_RAIO, "RadiusField");
        Object o = executeGetDataListRule(parallelId, criteria);
        if ((o instanceof List)) {
            List rows = (List) o;
            if (rows.size() > 0) {
                List names = new ArrayList(2);
                names.add("LabelField");
                names.add("ValueField");
                names.add("YValueField");
                names.add("RadiusField");
                List types = new ArrayList(4);
                types.add(Types.VARCHAR);
                types.add(Types.DOUBLE);
                types.add(Types.DOUBLE);
                types.add(Types.DOUBLE);
                CachedRowSetImpl2 cachedRowSet = new CachedRowSetImpl2();
                cachedRowSet.populateList(names, types, rows);
                cachedRowSet.beforeFirst();
                seriesRs = cachedRowSet;
            } else {
                seriesRs = getSeriesResultSet();
            }
        } else {
            seriesRs = getSeriesResultSet();
        }
        return seriesRs;
    }

    public void fillChart(Bubble series)
            throws Exception {
        setSeriesProperties(series);
        plotChart(series);
    }

    public void fillChart(Line series)
            throws Exception {
        setSeriesProperties(series);
        plotChart(series);
    }

    /**
     * Each row adds a bubble at X, Y with its radius; a label is added only when the label field
     * is set and the row's value is non-empty.
     */
    public void plotChart(Bubble series)
            throws Exception {
        ResultSet rsSerie = null;
        try {
            // Unlike the other plot methods, the FLOW case has no break, which is harmless only
            // because it is the last case.
            switch (this.component.getPropertyAsInt(ComponentProperty.ORIGEM_DADOS)) {
                case RESULTSET:
                    rsSerie = getSeriesResultSet();
                    break;
                case FLOW:
                    rsSerie = getBubbleResultSet(1, null);
            }

            setMarks(series);
            String labelField = this.component.getProperty(ComponentProperty.CAMPO_ETIQUETA);
            boolean bUseLabel = labelField.length() > 0;
            String valueField = this.component.getProperty(ComponentProperty.CAMPO_VALOR);
            String yValueField = this.component.getProperty(ComponentProperty.CAMPO_VALOR_Y);
            String radiusField = this.component.getProperty(ComponentProperty.CAMPO_VALOR_RAIO);
            while (rsSerie.next()) {
                if (bUseLabel) {
                    String label = rsSerie.getString(labelField);
                    boolean bAddLabel = (label != null) && (label.length() > 0);
                    if (bAddLabel) {
                        series.add(rsSerie.getDouble(valueField), rsSerie.getDouble(yValueField), rsSerie.getDouble(radiusField), label);
                    } else {
                        series.add(rsSerie.getDouble(valueField), rsSerie.getDouble(yValueField), rsSerie.getDouble(radiusField));
                    }
                } else {
                    series.add(rsSerie.getDouble(valueField), rsSerie.getDouble(yValueField), rsSerie.getDouble(radiusField));
                }
            }
        } finally {
            DBConnection.close(rsSerie);
        }
    }

    /**
     * Applies the DISPOSICAO stacking code through the table for the series' kind. Zero or
     * negative values and codes missing from that table leave the series unchanged. For example, 2
     * stacks bars, areas and lines, while 1 changes only bars.
     */
    private void setDisposition(Series series) {
        int value = this.component.getPropertyAsInt(ComponentProperty.DISPOSICAO);
        if (value > 0) {
            if ((series instanceof Bar)) {
                if (BAR_STACK_MAPPING.containsKey(Integer.valueOf(value))) {
                    ((Bar) series).setMultiBar(BAR_STACK_MAPPING.get(Integer.valueOf(value)));
                }
            } else if ((series instanceof HorizBar)) {
                if (BAR_STACK_MAPPING.containsKey(Integer.valueOf(value))) {
                    ((HorizBar) series).setMultiBar(BAR_STACK_MAPPING.get(Integer.valueOf(value)));
                }
            } else if ((series instanceof Area)) {
                if (AREA_STACK_MAPPING.containsKey(Integer.valueOf(value))) {
                    ((Area) series).setMultiArea(AREA_STACK_MAPPING.get(Integer.valueOf(value)));
                }
            } else if ((series instanceof HorizArea)) {
                if (AREA_STACK_MAPPING.containsKey(Integer.valueOf(value))) {
                    ((HorizArea) series).setMultiArea(AREA_STACK_MAPPING.get(Integer.valueOf(value)));
                }
            } else if ((series instanceof Line)) {
                if (LINE_STACK_MAPPING.containsKey(Integer.valueOf(value))) {
                    ((Line) series).setStacked(LINE_STACK_MAPPING.get(Integer.valueOf(value)));
                }
            } else if (((series instanceof HorizLine)) &&
                    (LINE_STACK_MAPPING.containsKey(Integer.valueOf(value)))) {
                ((HorizLine) series).setStacked(LINE_STACK_MAPPING.get(Integer.valueOf(value)));
            }
        }
    }

    /**
     * Stores the permission on the inherited perm field with no further checks.
     */
    public void setPermission(WFRAccessPermission perm) {
        this.perm = perm;
    }
}
