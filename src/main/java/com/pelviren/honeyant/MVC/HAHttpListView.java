/*
 * Connects a ListView to an HAHttpListModel inside a FrameLayout. bind creates an adapter over the
 * model's modelList and attaches it. executeRequest starts an HTTP task on a shared two-thread
 * executor, with the model as pre- and post-plugin, and registers this view as the task's
 * observer. The observer callbacks redraw the list, pass every state change to the registered
 * refresh indicators, and clear isRefreshing so the next request can start. bind must run before
 * executeRequest; detaching from the window cancels the task and destroys the visible rows'
 * holders.
 */
package com.pelviren.honeyant.MVC;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.pelviren.honeyant.HAHttpRequest.HAHttpTask;
import com.pelviren.honeyant.HAHttpRequest.HAHttpTaskExecutor;
import com.pelviren.honeyant.HAHttpRequest.HAHttpTaskObserver;

import java.util.ArrayList;

public class HAHttpListView extends FrameLayout implements HAHttpTaskObserver.HAHttpTaskListener {

    // *** Variable ***

    protected Context context = null;

    /**
     * Created lazily by addRefreshIndicator, so it stays null until the first call and every
     * notify loop checks for null.
     */
    protected ArrayList<HARefreshIndicatorListener> refreshIndicators;

    /**
     * Set by bind and cleared by destroyListView; while it is null, executeRequest returns null.
     */
    protected ListView listView;

    protected HAListViewAdapter listViewAdapter;

    protected HAHttpListModel listModel;

    /**
     * Set by executeRequest and cleared only by the succeeded, canceled and failed callbacks;
     * while true, further executeRequest calls return null.
     */
    protected boolean isRefreshing = false;

    // *** Constructor ***

    public HAHttpListView(Context context) {
        super(context);
        // Kept so that bind can build the adapter and its layout inflater.
        this.context = context;
    }

    public HAHttpListView(Context context, AttributeSet paramAttributeSet) {
        super(context, paramAttributeSet);
        this.context =context;
    }

    private AfterExecuteInter afterExecuteInter = null;

    /**
     * Receives the fully set-up task just before it is handed to the executor.
     */
    private BeforeExecuteInter beforeExecuteInter = null;

    private HAHttpTask task = null;

    // *** Function ***

    //  *** Setter ***
    public void setBeforeExecuteInter(BeforeExecuteInter beforeExecuteInter){
        this.beforeExecuteInter = beforeExecuteInter;
    }

    public void setAfterExecuteInter(AfterExecuteInter afterExecuteInter) {
        this.afterExecuteInter = afterExecuteInter;
    }

    /**
     * Must be called before executeRequest. The adapter shares the model's own modelList, so items
     * the model adds reach the screen only when reloadData copies that list into the adapter's
     * snapshot.
     */
    public void bind(ListView listView, HAHttpListModel listModel, String listItemViewHolderClassName,
                     Object listItemViewHolderTag, HAListItemViewHolder.HAListItemViewListener listItemViewListener, Object viewHolderArgs) {
        this.listView = listView;
        this.listModel = listModel;
        // Each new row instantiates listItemViewHolderClassName by reflection, so it must be a
        // fully qualified HAListItemViewHolder subclass with a no-argument constructor.
        listViewAdapter = new HAListViewAdapter(context, this.listModel.modelList, listItemViewHolderClassName,
                listItemViewHolderTag, listItemViewListener, viewHolderArgs);
        this.listView.setAdapter(listViewAdapter);
        reloadData();
    }

    /**
     * Returns the new task, or null when a request is already running or bind has not run (or the
     * view or model was destroyed).
     */
    public HAHttpTask executeRequest() {
        if (isRefreshing || listView == null || listModel == null || listViewAdapter == null) {
            return null;
        }
        isRefreshing = true;
        // Cancels any task this view started earlier and drops its observer registration before
        // registering for the new one.
        LVWHttpDataProvider.getInstance().cancelTaskByCanceler(HAHttpListView.this);
        HAHttpTaskObserver.getInstance().removeTaskObserver(HAHttpListView.this);
        task = new HAHttpTask();
        // Marks this view as the canceler so that cancelTaskByCanceler can find the task later.
        task.canceler = HAHttpListView.this;
        task.addPrePlugin(listModel);
        task.addPostPlugin(listModel);
        // The listener is registered under the task's index before executeTask, so it is in place
        // from the start.
        HAHttpTaskObserver.getInstance().addTaskObserver(this, task.index);
        if (null != beforeExecuteInter) {
            beforeExecuteInter.beforeExecute(task);
        }
        LVWHttpDataProvider.getInstance().executeTask(task);
        return task;
    }

    /**
     * Leaves isRefreshing alone; only the canceled, succeeded and failed callbacks reset it.
     */
    public void cancelRequest() {
        LVWHttpDataProvider.getInstance().cancelTaskByCanceler(HAHttpListView.this);
        HAHttpTaskObserver.getInstance().removeTaskObserver(HAHttpListView.this);
    }

    /**
     * Does nothing before bind; otherwise the adapter re-snapshots modelList and redraws.
     */
    public void reloadData() {
        if (listViewAdapter != null) {
            listViewAdapter.notifyDataSetChanged();
        }
    }

    /**
     * init runs once per add and before the indicator can receive events. A null argument is
     * ignored, and the same listener added twice is notified twice.
     */
    public void addRefreshIndicator(HARefreshIndicatorListener refreshIndicatorListener) {
        if (refreshIndicators == null) {
            refreshIndicators = new ArrayList<HARefreshIndicatorListener>();
        }
        if (refreshIndicatorListener != null) {
            refreshIndicatorListener.init();
            refreshIndicators.add(refreshIndicatorListener);
        }
    }

    /**
     * Removes one occurrence; no teardown call is made on the indicator.
     */
    public void removeRefreshIndicator(HARefreshIndicatorListener refreshIndicatorListener) {
        if (refreshIndicators != null) {
            refreshIndicators.remove(refreshIndicatorListener);
        }
    }

    /**
     * Only rows that are currently children of the ListView are visited. Clearing listView
     * afterwards makes later executeRequest calls return null.
     */
    public void destroyListView() {
        if (listView != null) {
            listView.setEnabled(false);
            for (int i = 0; i < listView.getChildCount(); i++) {
                View child = listView.getChildAt(i);
                // getView stores each row's holder as the row view's tag, which is what is read
                // back here.
                HAListItemViewHolder listItemViewHolder = (HAListItemViewHolder) child.getTag();
                if (listItemViewHolder != null) {
                    listItemViewHolder.destroy();
                }
            }
            listView.setEnabled(true);
            listView = null;
        }
    }

    /**
     * Destroys the model and its children and empties the list that the adapter also reads.
     * Afterwards executeRequest returns null.
     */
    public void destroyListModel() {
        if (listModel != null) {
            listModel.destroy();
            listModel = null;
        }
    }

    // *** Override Methods ***

    @Override
    protected void onDetachedFromWindow() {
        // The model is kept; destroyListModel must be called separately to release it.
        super.onDetachedFromWindow();
        cancelRequest();
        destroyListView();
    }

    // *** Implements HAHttpTaskObserver.HAHttpTaskListener ***

    @Override
    public void onHttpTaskAdded(HAHttpTask httpTask) {
        // Added, started, succeeded, canceled and failed events all go through the same indicator
        // method, so an indicator tells them apart from the task itself.
        if (refreshIndicators != null) {
            for (HARefreshIndicatorListener refreshIndicatorListener : refreshIndicators) {
                refreshIndicatorListener.onRefreshIndicatorStatusChanged(this, httpTask);
            }
        }
    }

    @Override
    public void onHttpTaskStarted(HAHttpTask httpTask) {
        if (refreshIndicators != null) {
            for (HARefreshIndicatorListener refreshIndicatorListener : refreshIndicators) {
                refreshIndicatorListener.onRefreshIndicatorStatusChanged(this, httpTask);
            }
        }
    }

    @Override
    public void onHttpTaskSucceeded(HAHttpTask httpTask) {
        // The data is reloaded before the indicators are told, so they see the updated list.
        reloadData();
        isRefreshing = false;
        if (refreshIndicators != null) {
            for (HARefreshIndicatorListener refreshIndicatorListener : refreshIndicators) {
                refreshIndicatorListener.onRefreshIndicatorStatusChanged(this, httpTask);
            }
        }
    }

    @Override
    public void onHttpTaskCanceled(HAHttpTask httpTask) {
        // No reload on cancel, so the list keeps its previous snapshot.
        isRefreshing = false;
        if (refreshIndicators != null) {
            for (HARefreshIndicatorListener refreshIndicatorListener : refreshIndicators) {
                refreshIndicatorListener.onRefreshIndicatorStatusChanged(this, httpTask);
            }
        }
    }

    @Override
    public void onHttpTaskFailed(HAHttpTask httpTask) {
        isRefreshing = false;
        // The list is reloaded on failure too, so anything the model changed before failing is
        // still shown.
        reloadData();
        if (refreshIndicators != null) {
            for (HARefreshIndicatorListener refreshIndicatorListener : refreshIndicators) {
                refreshIndicatorListener.onRefreshIndicatorStatusChanged(this, httpTask);
            }
        }
    }

    @Override
    public void onHttpTaskFinished(HAHttpTask httpTask) {
        // Runs the optional after hook; unlike the other callbacks, this one does not notify the
        // indicators.
        if(null != afterExecuteInter){
            afterExecuteInter.afterExecute(httpTask);
        }
    }

    // *** Interface HARefreshIndicatorListener ***

    public static interface HARefreshIndicatorListener {

        /**
         * Called by addRefreshIndicator before the listener is stored.
         */
        public void init();

        public View getView();

        /**
         * The first argument is the list view that raised the event.
         */
        public void onRefreshIndicatorStatusChanged(HAHttpListView refreshIndicatorView, HAHttpTask httpTask);

    }

    // *** interface BeforeExecuteInter**
    public static interface BeforeExecuteInter{
        /**
         * Gets the task after its canceler, plugins and observer are set and before it is
         * executed, so it can still adjust the request.
         */
        public void beforeExecute(HAHttpTask httpTask);
    }

    // *** interface afterExecuteInter**
    public static interface AfterExecuteInter{
        public void afterExecute(HAHttpTask httpTask);
    }


    // *** Inner Class LVWHttpDataProvider ***

    static public class LVWHttpDataProvider extends HAHttpTaskExecutor {

        // *** Variable ***

        private static LVWHttpDataProvider instance = null;

        // *** Constructor ***

        protected LVWHttpDataProvider(int maximumWorkerThreads) {
            super(maximumWorkerThreads);
        }

        // *** Function ***

        public synchronized static LVWHttpDataProvider getInstance() {
            // Synchronized so that concurrent first calls create only one instance.
            if (instance == null) {
                instance = new LVWHttpDataProvider(2);
            }
            return instance;
        }

    }

    // *** Class HAListViewAdapter ***

    static public class HAListViewAdapter extends BaseAdapter {

        // *** Variable ***

        protected Context context = null;

        /**
         * The live list, which after bind is the model's own list.
         */
        protected ArrayList<HAModel> modelList = null;

        /**
         * The snapshot that getCount and getItem read. It is refreshed only in
         * notifyDataSetChanged, so the count the ListView sees changes only together with a
         * redraw.
         */
        protected ArrayList<HAModel> adapterModelList = new ArrayList<HAModel>();

        protected HAListItemViewHolder.HAListItemViewListener listener = null;

        protected String listItemViewHolderClassName = null;

        protected Object viewHolderTag = null;

        protected LayoutInflater layoutInflater = null;

        protected Object viewHolderArgs = null;

        //  *** Constructors ***

        public HAListViewAdapter(Context context, ArrayList<HAModel> modelList, String listItemViewHolderClassName,
                                 Object viewHolderTag, HAListItemViewHolder.HAListItemViewListener listener) {
            // This constructor leaves viewHolderArgs null.
            this.context = context;
            this.modelList = modelList;
            this.listener = listener;
            this.listItemViewHolderClassName = listItemViewHolderClassName;
            this.viewHolderTag = viewHolderTag;
            layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        public HAListViewAdapter(Context context, ArrayList<HAModel> modelList, String listItemViewHolderClassName,
                                 Object viewHolderTag, HAListItemViewHolder.HAListItemViewListener listener, Object viewHolderArgs) {
            this.context = context;
            this.modelList = modelList;
            this.listener = listener;
            this.listItemViewHolderClassName = listItemViewHolderClassName;
            this.viewHolderTag = viewHolderTag;
            this.viewHolderArgs = viewHolderArgs;
            layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        // *** Setter and Getter ***

        public void setModelList(ArrayList<HAModel> modelList) {
            // The same-list check is needed because clearing this.modelList first would also empty
            // the source before addAll copies it. Otherwise the contents are copied into the
            // existing list, which is shared with the model after bind.
            if (modelList == this.modelList) {
                return;
            }
            this.modelList.clear();
            this.modelList.addAll(modelList);
        }

        public void setListItemViewHolderClassName(String listItemViewHolderClassName) {
            this.listItemViewHolderClassName = listItemViewHolderClassName;
        }

        // *** Override BaseAdapter ***

        @Override
        public void notifyDataSetChanged() {
            // For example, if the model has added three items since the last call, getCount rises
            // by three only here.
            adapterModelList.clear();
            adapterModelList.addAll(modelList);
            super.notifyDataSetChanged();
        }

        public void notifyDataSetChanged(ArrayList<HAModel> modelList) {
            setModelList(modelList);
            adapterModelList.clear();
            adapterModelList.addAll(this.modelList);
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return adapterModelList == null ? 0 : adapterModelList.size();
        }

        @Override
        public Object getItem(int index) {
            return adapterModelList == null ? null : adapterModelList.get(index);
        }

        @Override
        public long getItemId(int index) {
            // The position is the id, so ids follow positions and change when items shift.
            return index;
        }

        @Override
        public View getView(int index, View productView, ViewGroup parent) {
            // Rows are built only for non-null models. A new row gets a reflectively created
            // holder; a recycled row reuses the holder stored in its tag. Either way, the holder
            // is then given the model.
            HAModel model = (HAModel) getItem(index);
            HAListItemViewHolder viewHolder = null;
            if (model != null) {
                if (productView == null) {
                    try {
                        // If loading or instantiating the class fails, the exception is printed,
                        // no holder is made, and the row view stays null.
                        Class<?> viewHolderClass = Class.forName(listItemViewHolderClassName);
                        viewHolder = (HAListItemViewHolder) viewHolderClass.newInstance();
                        viewHolder.setListener(listener);
                        viewHolder.setContext(context);
                        viewHolder.setTag(viewHolderTag);
                        viewHolder.setArgs(viewHolderArgs);
                        // A resource id of -1 means the holder builds its own view
                        if (viewHolder.getResId() == -1) {
                            // getCustomView returns null by default, so a holder reporting -1 has
                            // to override it.
                            productView = viewHolder.getCustomView(context);
                        } else {
                            // Inflated without a parent; the ListView supplies the layout
                            // parameters when it adds the row.
                            productView = layoutInflater.inflate(viewHolder.getResId(), null);
                        }
                        // The tag is what recycled rows and destroyListView use to find the holder
                        // again.
                        productView.setTag(viewHolder);
                        viewHolder.init(productView);
                    } catch (InstantiationException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                } else {
                    viewHolder = (HAListItemViewHolder) productView.getTag();
                }
                if (viewHolder != null) {
                    // Called on every getView, including recycled rows, so the holder rebinds each
                    // time a row is shown.
                    viewHolder.notifyModelChanged(model);
                }
            }
            return productView;
        }

    }
}
