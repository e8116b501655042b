/*
 * Keeps a process-wide registry of listeners for data tasks and delivers task lifecycle events to
 * them through an Android Handler. Listeners are registered under a task's integer index or its
 * string identify, either as DataRequestObserver callbacks or as filter observers, which pair any
 * object with one event code and a method name invoked by reflection. The notify methods only post
 * a Message; handleMessage later takes snapshot copies of the matching lists and calls the
 * listeners, so registry changes made inside a callback do not disturb the delivery in progress.
 * Success, failure and cancel events drop the task's index-keyed registrations once delivered,
 * while identify-keyed ones stay until removed. Length, data and progress messages skip the
 * registry and go to observers stored on the task itself.
 */
package com.fo.export.dataprovider;

import android.os.Handler;
import android.os.Message;

import com.fo.export.dataprovider.httpdataprovider.HttpDataTask;
import com.fo.export.util.DLog;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

public class DataObserver {
	/**
	 * These codes are the Message.what values handled by handleMessage; codes 1 to 5 are also the
	 * filter values a filter observer is matched against, so a filter of REQUEST_FAILED (2) means
	 * the observer's selector runs only on failure.
	 */
	public static final int REQUEST_SUCCESS =1;
	public static final int REQUEST_FAILED =2;
	public static final int REQUEST_CANCEL = 3;
	public static final int REQUEST_ADDED = 4;
	public static final int REQUEST_START = 5;
	public static final int REQUEST_RECEIVE_CONTENTLENGTH = 6;
	public static final int REQUEST_RECEIVE_DATALENGTH = 7;
	public static final int REQUEST_RECEIVE_DATA = 8;
	
	public static final int REQUEST_PROGRESS = 9;
	public static final int RESPONSE_PROGRESS = 10;
	
	/**
	 * Created lazily by getInstance; creating it also creates the handler field, which binds
	 * delivery to the creating thread.
	 */
	private static DataObserver instance = null;
	
	
	
	/**
	 * Payload for a REQUEST_RECEIVE_DATA message: the task the chunk belongs to and the received
	 * bytes, handed unchanged to the task's requestDataReceiveObserver.
	 */
	public static class DataTaskReceiveData{
		public DataTask task;
		public byte[] data;
	}

	/**
	 * Typed listener whose five callbacks correspond to codes 1 to 5; handleMessage calls the
	 * matching one for every registered instance, with no filtering.
	 */
	public interface DataRequestObserver {
		public  void onRequestSuccess(DataTask impl);
		public  void onRequestFailed(DataTask impl);
		public  void onRequestCanceled(DataTask impl);
		public void onRequestAdded(DataTask task);
		public void onRequestStart(DataTask task);
	}
	
	/**
	 * One reflective registration: observer is the target object, observerSelector the public
	 * method name to call, and filter the single event code that triggers it.
	 */
	public class TaskFilterObserver{
		public int filter;
		public Object observer;
		public String observerSelector;
		/**
		 * Overload, not an override of Object.equals; the add methods use it to reject a
		 * registration whose observer, filter and selector all match an existing entry, while list
		 * removal still compares entries by identity.
		 */
		public boolean equals(Object observer,int filter,String observerSelector){
			boolean v = ((this.observer.equals(observer) && this.filter==filter) && this.observerSelector.equals(observerSelector));
			return v;
		}
		
		// Invokes the observer's method named by observerSelector, passing the task.
		public void notifyObserver(DataTask impl){
			if (this.observer != null 
					&& this.observerSelector != null){
				// Class.getMethod matches parameter types exactly, so the target must be public
				// and declare one parameter of the task's runtime class. Every reflective failure,
				// including an exception thrown inside the target (wrapped in
				// InvocationTargetException), is logged and swallowed, so the remaining observers
				// in the same dispatch still run.
				try {
					this.observer.getClass()
					.getMethod(this.observerSelector, new Class[] {impl.getClass()})
					.invoke(this.observer, new Object[] {impl});
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
					DLog.e("TaskFilterObserver", "IllegalArgumentException");
				} catch (SecurityException e) {
					e.printStackTrace();
					DLog.e("TaskFilterObserver", "SecurityException");
				} catch (IllegalAccessException e) {
					e.printStackTrace();
					DLog.e("TaskFilterObserver", "IllegalAccessException");
				} catch (InvocationTargetException e) {
					e.printStackTrace();
					DLog.e("TaskFilterObserver", "InvocationTargetException");
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
					DLog.e("TaskFilterObserver", "NoSuchMethodException");
				}
			}
		}
	} 
	

	/**
	 * Protected so callers go through getInstance; the handler field initializer runs as part of
	 * this constructor.
	 */
	protected DataObserver(){
		
	}
	
	/**
	 * Synchronized so concurrent first calls cannot create two instances with two handlers.
	 */
	public static synchronized DataObserver getInstance(){
		if (instance == null){
			instance =  new DataObserver();
		}
		return instance;
	}
	
	/**
	 * Registers a typed listener for the task with this index. A duplicate, judged by equals, is
	 * ignored, so registering the same listener twice still yields one callback per event.
	 */
	public synchronized void addRequestObserver(DataRequestObserver observer,int taskIndex){
		boolean needAddObserver;
		
		ArrayList<DataRequestObserver> observers = this.taskIndexObservers.get(taskIndex);
		needAddObserver=true;
		if (observers != null) {
			for (DataRequestObserver obs : observers) {
				if (obs.equals(observer)) {
					needAddObserver = false;
					break;
				}
			}
		} else {
			// A new list is stored only when this call is about to add to it, which keeps every
			// stored list non-empty.
			observers = new ArrayList<DataRequestObserver>();
			this.taskIndexObservers.put(taskIndex, observers);
		}
		if (needAddObserver) {
			observers.add(observer);
		}
		
	}
	
	/**
	 * Same as the index variant, keyed by the task's identify string instead.
	 */
	public synchronized void addRequestObserver(DataRequestObserver observer,String taskIdentify){
		boolean needAddObserver;
		
		ArrayList<DataRequestObserver> observers = this.taskIdentifyObservers.get(taskIdentify);
		needAddObserver=true;
		if (observers != null) {
			for (DataRequestObserver obs : observers) {
				if (obs.equals(observer)) {
					needAddObserver = false;
					break;
				}
			}
		} else {
			observers = new ArrayList<DataRequestObserver>();
			this.taskIdentifyObservers.put(taskIdentify, observers);
		}
		if (needAddObserver) {
			observers.add(observer);
		}
		
	}
	
	/**
	 * Registers a reflective listener for the task with this index. Dedupe needs observer, filter
	 * and selector to all match, so one object may hold several entries per key, e.g. filter 1
	 * with selector "onOk" and filter 2 with "onFail" on index 7.
	 */
	public synchronized void addRequestObserver(Object observer,int taskIndex,int filter,String observerSelector){
		boolean needAddObserver;
		
		ArrayList<TaskFilterObserver> observers = this.taskIndexFilterObservers.get(taskIndex);
		needAddObserver=true;
		if (observers != null) {
			for (TaskFilterObserver obs : observers) {
				if (obs.equals(observer,filter,observerSelector)) {
					needAddObserver = false;
					break;
				}
			}
		} else {
			observers = new ArrayList<TaskFilterObserver>();
			this.taskIndexFilterObservers.put(taskIndex, observers);
		}
		if (needAddObserver) {
			TaskFilterObserver filterObserver = new TaskFilterObserver();
			filterObserver.filter = filter;
			filterObserver.observer = observer;
			filterObserver.observerSelector = observerSelector;
			observers.add(filterObserver);
		}
		
	}
	
	/**
	 * Identify-keyed twin of the previous method; the same triple decides duplicates.
	 */
	public synchronized void addRequestObserver(Object observer,String taskIdentify,int filter,String observerSelector){
		boolean needAddObserver;
		ArrayList<TaskFilterObserver> observers = this.taskIdentifyFilterObservers.get(taskIdentify);
		needAddObserver=true;
		if (observers != null) {
			for (TaskFilterObserver obs : observers) {
				if (obs.equals(observer,filter,observerSelector)) {
					needAddObserver = false;
					break;
				}
			}
		} else {
			observers = new ArrayList<TaskFilterObserver>();
			this.taskIdentifyFilterObservers.put(taskIdentify, observers);
		}
		if (needAddObserver) {
			TaskFilterObserver filterObserver = new TaskFilterObserver();
			filterObserver.filter = filter;
			filterObserver.observer = observer;
			filterObserver.observerSelector = observerSelector;
			observers.add(filterObserver);
		}
	}
	
	/**
	 * Detaches an object from one index in both index maps. Only the first filter entry for that
	 * object is removed, so in the two-entry example on index 7, one call leaves the other entry
	 * in place; removeRequestObserver(Object) removes them all.
	 */
	public synchronized void removeRequestObserver(Object observer,int taskIndex){
		
		ArrayList<TaskFilterObserver> observers = this.taskIndexFilterObservers.get(taskIndex);
		if (observers != null){
			TaskFilterObserver removeObserver =null;
			if (observers != null) {
				for (TaskFilterObserver obs : observers) {
					if (obs.observer.equals(observer)) {
						removeObserver = obs;
						break;
					}
				}
			} 
			if (removeObserver != null){
				// Removing the last entry also drops the key, keeping the invariant that stored
				// lists are never empty.
				observers.remove(removeObserver);
				if (observers.size() <= 0){
					this.taskIndexFilterObservers.remove(taskIndex);
				}
			}
		}
		
		// The typed list is checked separately, because the same object may be registered both as
		// a filter target and as a DataRequestObserver.
		ArrayList<DataRequestObserver> indexObservers = this.taskIndexObservers.get(taskIndex);
		if (indexObservers != null){
			boolean needRemoveObserver =false;
			if (indexObservers != null) {
				for (DataRequestObserver obs : indexObservers) {
					if (obs.equals(observer)) {
						needRemoveObserver = true;
						break;
					}
				}
			} 
			if (needRemoveObserver){
				// List.remove(Object) removes the first element equal to observer, matching the
				// equality test of the loop above.
				indexObservers.remove(observer);
				if (indexObservers.size() <= 0){
					this.taskIndexObservers.remove(taskIndex);
				}
			}
		}
		
	}
	
	/**
	 * Identify-keyed twin of removeRequestObserver(Object, int), with the same first-match-only
	 * rule for filter entries.
	 */
	public synchronized void removeRequestObserver(Object observer,String taskIdentify){
		
		ArrayList<TaskFilterObserver> identifyFilterObservers = this.taskIdentifyFilterObservers.get(taskIdentify);
		if (identifyFilterObservers != null){
			TaskFilterObserver removeObserver =null;
			if (identifyFilterObservers != null) {
				for (TaskFilterObserver obs : identifyFilterObservers) {
					if (obs.observer.equals(observer)) {
						removeObserver = obs;
						break;
					}
				}
			} 
			if (removeObserver != null){
				identifyFilterObservers.remove(removeObserver);
				if (identifyFilterObservers.size() <= 0){
					this.taskIdentifyFilterObservers.remove(taskIdentify);
				}
			}
		}
		
		ArrayList<DataRequestObserver> identifyObservers = this.taskIdentifyObservers.get(taskIdentify);
		if (identifyObservers != null){
			boolean needRemoveObserver =false;
			if (identifyObservers != null) {
				for (DataRequestObserver obs : identifyObservers) {
					if (obs.equals(observer)) {
						needRemoveObserver = true;
						break;
					}
				}
			} 
			if (needRemoveObserver){
				identifyObservers.remove(observer);
				if (identifyObservers.size() <= 0){
					this.taskIdentifyObservers.remove(taskIdentify);
				}
			}
		}
		
	}
	
	
	/**
	 * Removes every registration of this object from all four maps and under every key; a null
	 * argument does nothing.
	 */
	public synchronized void removeRequestObserver(Object observer){
		if (observer != null){
			
			Set<Integer> indexFilterKeys = this.taskIndexFilterObservers.keySet();
			if (indexFilterKeys != null){
				// Iterates over a copy of the key set so keys can be removed from the map inside
				// the loop.
				CopyOnWriteArraySet<Integer> tempKeys = new CopyOnWriteArraySet<Integer>(indexFilterKeys);
				for (Integer key: tempKeys){
					ArrayList<TaskFilterObserver> observers = this.taskIndexFilterObservers.get(key);
					if (observers != null){
						// Iterates over a copy of the list so every matching entry can be removed
						// from the original without a ConcurrentModificationException.
						CopyOnWriteArrayList<TaskFilterObserver> tempArray = new CopyOnWriteArrayList<TaskFilterObserver>(observers);
						for (TaskFilterObserver obs:tempArray){
							if (obs.observer.equals(observer)){
								observers.remove(obs);
							}
						}
						if (observers.size() <= 0){
							this.taskIndexFilterObservers.remove(key);
						}
					}
				}
			}
			
			Set<Integer> indexKeys = this.taskIndexObservers.keySet();
			if (indexKeys != null) {
				CopyOnWriteArraySet<Integer> tempKeys = new CopyOnWriteArraySet<Integer>(indexKeys);
				for (Integer key : tempKeys) {
					ArrayList<DataRequestObserver> observers = this.taskIndexObservers
							.get(key);
					if (observers != null) {
						CopyOnWriteArrayList<DataRequestObserver> tempArray = new CopyOnWriteArrayList<DataRequestObserver>(
								observers);
						for (DataRequestObserver obs : tempArray) {
							if (obs.equals(observer)) {
								// Removes one equal element per match found in the copy, so
								// duplicates in the list are all removed.
								observers.remove(observer);
							}
						}
						if (observers.size() <= 0) {
							this.taskIndexObservers.remove(key);
						}
					}
				}
			}

			Set<String> identifyFilterKeys = this.taskIdentifyFilterObservers.keySet();
			if (identifyFilterKeys != null){
				CopyOnWriteArraySet<String> tempKeys = new CopyOnWriteArraySet<String>(identifyFilterKeys);
				for (String key: tempKeys){
					ArrayList<TaskFilterObserver> observers = this.taskIdentifyFilterObservers.get(key);
					if (observers != null){
						CopyOnWriteArrayList<TaskFilterObserver> tempArray = new CopyOnWriteArrayList<TaskFilterObserver>(observers);
						for (TaskFilterObserver obs:tempArray){
							if (obs.observer.equals(observer)){
								observers.remove(obs);
							}
						}
						if (observers.size() <= 0){
							this.taskIdentifyFilterObservers.remove(key);
						}
					}
				}
			}

			Set<String> identigyKeys = this.taskIdentifyObservers.keySet();
			if (identigyKeys != null) {
				CopyOnWriteArraySet<String> tempKeys = new CopyOnWriteArraySet<String>(identigyKeys);
				for (String key : tempKeys) {
					ArrayList<DataRequestObserver> observers = this.taskIdentifyObservers
							.get(key);
					if (observers != null) {
						CopyOnWriteArrayList<DataRequestObserver> tempArray = new CopyOnWriteArrayList<DataRequestObserver>(
								observers);
						for (DataRequestObserver obs : tempArray) {
							if (obs.equals(observer)) {
								observers.remove(observer);
							}
						}
						if (observers.size() <= 0) {
							this.taskIdentifyObservers.remove(key);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Debug dump: logs the class name of each registered listener, in the same map order
	 * handleMessage notifies them, between begin and end markers at error level.
	 */
	public synchronized void printAllObserver(){
		
		DLog.e("printAllObserver-begin", "begin");
		
		Set<Integer> indexFilterKeys = this.taskIndexFilterObservers.keySet();
		if (indexFilterKeys != null){
			CopyOnWriteArraySet<Integer> tempKeys = new CopyOnWriteArraySet<Integer>(indexFilterKeys);
			for (Integer key: tempKeys){
				ArrayList<TaskFilterObserver> observers = this.taskIndexFilterObservers.get(key);
				if (observers != null){
					CopyOnWriteArrayList<TaskFilterObserver> tempArray = new CopyOnWriteArrayList<TaskFilterObserver>(observers);
					for (TaskFilterObserver obs:tempArray){
						DLog.e("printAllObserver-index filter observer: ", obs.observer.getClass().getName());
					}
					
				}
			}
		}
		
		Set<Integer> indexKeys = this.taskIndexObservers.keySet();
		if (indexKeys != null) {
			CopyOnWriteArraySet<Integer> tempKeys = new CopyOnWriteArraySet<Integer>(indexKeys);
			for (Integer key : tempKeys) {
				ArrayList<DataRequestObserver> observers = this.taskIndexObservers
						.get(key);
				if (observers != null) {
					CopyOnWriteArrayList<DataRequestObserver> tempArray = new CopyOnWriteArrayList<DataRequestObserver>(
							observers);
					for (DataRequestObserver obs : tempArray) {
						DLog.e("printAllObserver-index observer: ", obs.getClass().getName());
					}
					
				}
			}
		}

		Set<String> identifyFilterKeys = this.taskIdentifyFilterObservers.keySet();
		if (identifyFilterKeys != null){
			CopyOnWriteArraySet<String> tempKeys = new CopyOnWriteArraySet<String>(identifyFilterKeys);
			for (String key: tempKeys){
				ArrayList<TaskFilterObserver> observers = this.taskIdentifyFilterObservers.get(key);
				if (observers != null){
					CopyOnWriteArrayList<TaskFilterObserver> tempArray = new CopyOnWriteArrayList<TaskFilterObserver>(observers);
					for (TaskFilterObserver obs:tempArray){
						DLog.e("printAllObserver-identify filter observer: ", obs.observer.getClass().getName());
					}
					
				}
			}
		}

		Set<String> identigyKeys = this.taskIdentifyObservers.keySet();
		if (identigyKeys != null) {
			CopyOnWriteArraySet<String> tempKeys = new CopyOnWriteArraySet<String>(identigyKeys);
			for (String key : tempKeys) {
				ArrayList<DataRequestObserver> observers = this.taskIdentifyObservers
						.get(key);
				if (observers != null) {
					CopyOnWriteArrayList<DataRequestObserver> tempArray = new CopyOnWriteArrayList<DataRequestObserver>(
							observers);
					for (DataRequestObserver obs : tempArray) {
						DLog.e("printAllObserver-identify observer: ", obs.getClass().getName());
					}
					
				}
			}
		}
		
		DLog.e("printAllObserver-end", "end");
	}
	
	/**
	 * Drops all identify-keyed registrations for this string at once; index-keyed ones are
	 * untouched. A null argument is not guarded here.
	 */
	public synchronized void removeRequestObserverkByIdentify(String taskIdentify){
		this.taskIdentifyFilterObservers.remove(taskIdentify);
		this.taskIdentifyObservers.remove(taskIdentify);
	}
	
	/**
	 * Called by handleMessage after a success, failure or cancel, so index-keyed listeners hear at
	 * most one terminal event per index.
	 */
	public synchronized void removeRequestObserverByIndex(int taskIndex){
		this.taskIndexFilterObservers.remove(taskIndex);
		this.taskIndexObservers.remove(taskIndex);
	}
	
	/**
	 * Empties all four maps; listeners stored on tasks themselves, such as progress observers, are
	 * not affected.
	 */
	public synchronized void removeAllRequestObserver(){
		this.taskIndexFilterObservers.clear();
		this.taskIndexObservers.clear();
		this.taskIdentifyFilterObservers.clear();
		this.taskIdentifyObservers.clear();
	}
	
	/**
	 * Inner ArrayLists are not thread-safe; every access to them in this class happens inside
	 * synchronized methods, and the handler reaches them only through the synchronized snapshot
	 * getters below.
	 */
	private ConcurrentHashMap<String,ArrayList<DataRequestObserver>> taskIdentifyObservers = new ConcurrentHashMap<String,ArrayList<DataRequestObserver>>();  
	private ConcurrentHashMap<Integer,ArrayList<DataRequestObserver>> taskIndexObservers = new ConcurrentHashMap<Integer,ArrayList<DataRequestObserver>>();
	
	private ConcurrentHashMap<String,ArrayList<TaskFilterObserver>> taskIdentifyFilterObservers = new ConcurrentHashMap<String,ArrayList<TaskFilterObserver>>();  
	private ConcurrentHashMap<Integer,ArrayList<TaskFilterObserver>> taskIndexFilterObservers = new ConcurrentHashMap<Integer,ArrayList<TaskFilterObserver>>();
	
	
	/**
	 * Returns a copy of the list for safe iteration outside the lock, or null when the identify is
	 * null or has no listeners. A listener added during a dispatch therefore misses that event.
	 */
	private synchronized CopyOnWriteArrayList<DataRequestObserver> getTaskIdentifyObserver(String taskIdentify){
		CopyOnWriteArrayList<DataRequestObserver> observers = null;
		if (taskIdentify != null){
			ArrayList<DataRequestObserver> temp = this.taskIdentifyObservers.get(taskIdentify);
			if (temp != null){
				observers = new CopyOnWriteArrayList<DataRequestObserver>(temp);
			}
			
		}
		return observers;
	}
	
	private synchronized CopyOnWriteArrayList<DataRequestObserver> getTaskIndexObserver(int taskIndex){
		
		CopyOnWriteArrayList<DataRequestObserver> observers = null;
		// Index 0 or negative yields null, so such a task reaches only identify-keyed listeners.
		if (taskIndex > 0){
			ArrayList<DataRequestObserver> temp = this.taskIndexObservers.get(taskIndex);
			if (temp != null){
				observers = new CopyOnWriteArrayList<DataRequestObserver>(temp);
			}
		
		}
		return observers;
	}
	
	private synchronized CopyOnWriteArrayList<TaskFilterObserver> getTaskIdentifyFilterObserver(String taskIdentify){
		CopyOnWriteArrayList<TaskFilterObserver> observers = null;
		if (taskIdentify != null){
			ArrayList<TaskFilterObserver> temp = this.taskIdentifyFilterObservers.get(taskIdentify);
			if (temp != null){
				observers = new CopyOnWriteArrayList<TaskFilterObserver>(temp);
			}
			
		}
		return observers;
	}
	
	/**
	 * Same positive-index rule as getTaskIndexObserver, applied to filter registrations.
	 */
	private synchronized CopyOnWriteArrayList<TaskFilterObserver> getTaskIndexFilterObserver(int taskIndex){
		
		CopyOnWriteArrayList<TaskFilterObserver> observers = null;
		if (taskIndex > 0){
			ArrayList<TaskFilterObserver> temp = this.taskIndexFilterObservers.get(taskIndex);
			if (temp != null){
				observers = new CopyOnWriteArrayList<TaskFilterObserver>(temp);
			}
		
		}
		return observers;
	}
	
	/**
	 * new Handler() with no arguments binds to the Looper of the thread running the constructor,
	 * so handleMessage runs on the thread that first called getInstance, which must have a Looper.
	 */
	public Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// Codes 1 to 5 fan out through the registry; codes 6 to 10 go only to observers held
			// on the task, and this class has no notify helper for them, so senders build those
			// Messages themselves.
			switch (msg.what){
			case REQUEST_SUCCESS:
				{
					DataTask task = (DataTask)msg.obj;
					
					// Let the task's parser handle the result before observers are notified.
					boolean parsed = true;
					// With no parser or no selector, parsed stays true and success goes straight
					// to listeners. The parser method is found like a filter target: public, one
					// parameter of the task's runtime class.
					if (task != null && task.parser != null && task.parserSelector != null){
						parsed = false;
						try {
							task.parser.getClass()
								.getMethod(task.parserSelector, new Class[] {task.getClass()})
								.invoke(task.parser, new Object[] {task});
							parsed = true;
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
							DLog.e("DataObserver", "IllegalArgumentException");
						} catch (SecurityException e) {
							e.printStackTrace();
							DLog.e("DataObserver", "SecurityException");
						} catch (IllegalAccessException e) {
							e.printStackTrace();
							DLog.e("DataObserver", "IllegalAccessException");
						} catch (InvocationTargetException e) {
							e.printStackTrace();
							DLog.e("DataObserver", "InvocationTargetException");
						} catch (NoSuchMethodException e) {
							e.printStackTrace();
							DLog.e("DataObserver", "NoSuchMethodException");
						}
					}
					// A failing parser turns the success into a failure: a REQUEST_FAILED message
					// is queued and the success listeners are skipped. Example: the parser throws,
					// InvocationTargetException is caught, parsed stays false, and a later pass
					// delivers onRequestFailed and clears index 7.
					if (!parsed){
						notifyRequestFailed(task);
						break;
					}
					if(task != null){
						// Order for each event: index filter entries, index typed listeners, then
						// identify filter entries and identify typed listeners. Exceptions from
						// typed listeners are not caught here and would end this dispatch early.
						CopyOnWriteArrayList<TaskFilterObserver> indexFilterTemp = getTaskIndexFilterObserver(task.index);
						if (indexFilterTemp != null){
							for (TaskFilterObserver obs : indexFilterTemp){
								if (obs.filter == DataObserver.REQUEST_SUCCESS)
									obs.notifyObserver(task);
							}
						}
						
						CopyOnWriteArrayList<DataRequestObserver> indexTemp = getTaskIndexObserver(task.index);
						if (indexTemp != null){
							for (DataRequestObserver obs : indexTemp){
								obs.onRequestSuccess(task);
							}
						}
						// Identify-keyed listeners are consulted only when the task has an
						// identify.
						if (task.identify != null){
							CopyOnWriteArrayList<TaskFilterObserver> identifyFilterTemp = getTaskIdentifyFilterObserver(task.identify);
							if (identifyFilterTemp != null){
								for (TaskFilterObserver obs : identifyFilterTemp){
									if (obs.filter == DataObserver.REQUEST_SUCCESS)
										obs.notifyObserver(task);
								}
							}
							
							CopyOnWriteArrayList<DataRequestObserver> identifyTemp = getTaskIdentifyObserver(task.identify);
							if (identifyTemp != null){
								for (DataRequestObserver obs : identifyTemp){
									obs.onRequestSuccess(task);
								}
							}
						
						}
						
						// Only index-keyed registrations are cleared; identify-keyed ones survive
						// so they can hear later tasks sharing the identify.
						removeRequestObserverByIndex(task.index);
					}
				}
				break;
			// Same dispatch as success, without a parser step, calling onRequestFailed and filter
			// entries registered for REQUEST_FAILED.
			case REQUEST_FAILED:
				{
					DataTask task = (DataTask)msg.obj;
					if(task != null){
						CopyOnWriteArrayList<TaskFilterObserver> indexFilterTemp = getTaskIndexFilterObserver(task.index);
						if (indexFilterTemp != null){
							for (TaskFilterObserver obs : indexFilterTemp){
								if (obs.filter == DataObserver.REQUEST_FAILED)
									obs.notifyObserver(task);
							}
						}
						
						CopyOnWriteArrayList<DataRequestObserver> indexTemp = getTaskIndexObserver(task.index);
						if (indexTemp != null){
							for (DataRequestObserver obs : indexTemp){
								obs.onRequestFailed(task);
							}
						}
						if (task.identify != null){
							CopyOnWriteArrayList<TaskFilterObserver> identifyFilterTemp = getTaskIdentifyFilterObserver(task.identify);
							if (identifyFilterTemp != null){
								for (TaskFilterObserver obs : identifyFilterTemp){
									if (obs.filter == DataObserver.REQUEST_FAILED)
										obs.notifyObserver(task);
								}
							}

							CopyOnWriteArrayList<DataRequestObserver> identifyTemp = getTaskIdentifyObserver(task.identify);
							if (identifyTemp != null){
								for (DataRequestObserver obs : identifyTemp){
									obs.onRequestFailed(task);
								}
							}
						}
						
						// Failure is terminal as well, so the index-keyed registrations go.
						removeRequestObserverByIndex(task.index);
					}
				}
				break;
			// Cancel follows the failure pattern with onRequestCanceled and filter code
			// REQUEST_CANCEL.
			case REQUEST_CANCEL:
				{
					DataTask task = (DataTask)msg.obj;
					if(task != null){
						CopyOnWriteArrayList<TaskFilterObserver> indexFilterTemp = getTaskIndexFilterObserver(task.index);
						if (indexFilterTemp != null){
							for (TaskFilterObserver obs : indexFilterTemp){
								if (obs.filter == DataObserver.REQUEST_CANCEL)
									obs.notifyObserver(task);
							}
						}
						
						CopyOnWriteArrayList<DataRequestObserver> indexTemp = getTaskIndexObserver(task.index);
						if (indexTemp != null){
							for (DataRequestObserver obs : indexTemp){
								obs.onRequestCanceled(task);
							}
						}
						if (task.identify != null){
							CopyOnWriteArrayList<TaskFilterObserver> identifyFilterTemp = getTaskIdentifyFilterObserver(task.identify);
							if (identifyFilterTemp != null){
								for (TaskFilterObserver obs : identifyFilterTemp){
									if (obs.filter == DataObserver.REQUEST_CANCEL)
										obs.notifyObserver(task);
								}
							}

							CopyOnWriteArrayList<DataRequestObserver> identifyTemp = getTaskIdentifyObserver(task.identify);
							if (identifyTemp != null){
								for (DataRequestObserver obs : identifyTemp){
									obs.onRequestCanceled(task);
								}
							}
						}
						
						removeRequestObserverByIndex(task.index);
					}
				}
				break;
				
			// Added is not terminal: registrations stay so the same listeners later receive start
			// and the outcome.
			case REQUEST_ADDED:
				{
					DataTask task = (DataTask)msg.obj;
					if(task != null){
						CopyOnWriteArrayList<TaskFilterObserver> indexFilterTemp = getTaskIndexFilterObserver(task.index);
						if (indexFilterTemp != null){
							for (TaskFilterObserver obs : indexFilterTemp){
								if (obs.filter == DataObserver.REQUEST_ADDED)
									obs.notifyObserver(task);
							}
						}
						
						CopyOnWriteArrayList<DataRequestObserver> indexTemp = getTaskIndexObserver(task.index);
						if (indexTemp != null){
							for (DataRequestObserver obs : indexTemp){
								obs.onRequestAdded(task);
							}
						}
						if (task.identify != null){
							CopyOnWriteArrayList<TaskFilterObserver> identifyFilterTemp = getTaskIdentifyFilterObserver(task.identify);
							if (identifyFilterTemp != null){
								for (TaskFilterObserver obs : identifyFilterTemp){
									if (obs.filter == DataObserver.REQUEST_ADDED)
										obs.notifyObserver(task);
								}
							}

							CopyOnWriteArrayList<DataRequestObserver> identifyTemp = getTaskIdentifyObserver(task.identify);
							if (identifyTemp != null){
								for (DataRequestObserver obs : identifyTemp){
									obs.onRequestAdded(task);
								}
							}
						}
						
					}
				}
				break;
				
			// Start is also non-terminal; nothing is removed after dispatch.
			case REQUEST_START:
				{
					DataTask task = (DataTask)msg.obj;
					if(task != null){
						CopyOnWriteArrayList<TaskFilterObserver> indexFilterTemp = getTaskIndexFilterObserver(task.index);
						if (indexFilterTemp != null){
							for (TaskFilterObserver obs : indexFilterTemp){
								if (obs.filter == DataObserver.REQUEST_START)
									obs.notifyObserver(task);
							}
						}
						
						CopyOnWriteArrayList<DataRequestObserver> indexTemp = getTaskIndexObserver(task.index);
						if (indexTemp != null){
							for (DataRequestObserver obs : indexTemp){
								obs.onRequestStart(task);
							}
						}
						if (task.identify != null){
							CopyOnWriteArrayList<TaskFilterObserver> identifyFilterTemp = getTaskIdentifyFilterObserver(task.identify);
							if (identifyFilterTemp != null){
								for (TaskFilterObserver obs : identifyFilterTemp){
									if (obs.filter == DataObserver.REQUEST_START)
										obs.notifyObserver(task);
								}
							}

							CopyOnWriteArrayList<DataRequestObserver> identifyTemp = getTaskIdentifyObserver(task.identify);
							if (identifyTemp != null){
								for (DataRequestObserver obs : identifyTemp){
									obs.onRequestStart(task);
								}
							}
						}
						
					}
				}
				break;

			case REQUEST_PROGRESS:
			{
				// msg.obj must be an HttpDataTask; REQUEST_PROGRESS goes to
				// downloadProgressObserver with msg.arg1 and msg.arg2 passed through unchanged.
				HttpDataTask task= (HttpDataTask) msg.obj;
				if (task!=null&&task.downloadProgressObserver!=null){
					task.downloadProgressObserver.onRequestProgress(task,msg.arg1,msg.arg2);
				}
				break;
			}
			case RESPONSE_PROGRESS:
			{
				// RESPONSE_PROGRESS goes to uploadProgressObserver with the same two int
				// arguments.
				HttpDataTask task= (HttpDataTask) msg.obj;
				if (task!=null&&task.uploadProgressObserver!=null){
					task.uploadProgressObserver.onRequestProgress(task,msg.arg1,msg.arg2);
				}
				break;
			}
			case REQUEST_RECEIVE_CONTENTLENGTH:
			{
				// msg.arg1 carries the content length; a task without requestDataLengthObserver is
				// ignored.
				DataTask task = (DataTask)msg.obj;
				if (task != null
						&& task.requestDataLengthObserver != null){
					task.requestDataLengthObserver.onReceiveContentLength(task, msg.arg1);
				}
			}
			break;
			case REQUEST_RECEIVE_DATALENGTH:
				{
					// Same observer as the content-length case, but through onReceiveDataLength
					// with msg.arg1.
					DataTask task = (DataTask)msg.obj;
					if (task != null
							&& task.requestDataLengthObserver != null){
						task.requestDataLengthObserver.onReceiveDataLength(task, msg.arg1);
					}
				}
				break;
			case REQUEST_RECEIVE_DATA:
			{
				// msg.obj must be a DataTaskReceiveData; only its task field is null-checked
				// before the bytes are handed on.
				DataTaskReceiveData taskData = (DataTaskReceiveData)msg.obj;
				if (taskData.task != null
						&& taskData.task.requestDataReceiveObserver != null){
					taskData.task.requestDataReceiveObserver.onReceiveData(taskData.task, taskData.data);
				}
			}
			break;
			}
		}
	};
	
	/**
	 * Safe to call from any thread: it only posts to the handler and returns before any listener
	 * runs. Message.obtain takes a pooled message rather than allocating.
	 */
	public void notifyRequestSuccess(DataTask task){
		Message msg = Message.obtain();
		msg.what = REQUEST_SUCCESS;
		msg.obj = task;
		handler.sendMessage(msg);
	}
	
	/**
	 * Also used by handleMessage to turn a failed parse into a failure event.
	 */
	public void notifyRequestFailed(DataTask task){
		Message msg = Message.obtain();
		msg.what = REQUEST_FAILED;
		msg.obj = task;
		handler.sendMessage(msg);
	}
	
	public void notifyRequestCanceled(DataTask task){
		Message msg = Message.obtain();
		msg.what = REQUEST_CANCEL;
		msg.obj = task;
		handler.sendMessage(msg);
	}
	
	public void notifyRequestAdded(DataTask task){
		Message msg = Message.obtain();
		msg.what = REQUEST_ADDED;
		msg.obj = task;
		handler.sendMessage(msg);
	}
	
	public void notifyRequestStart(DataTask task){
		Message msg = Message.obtain();
		msg.what = REQUEST_START;
		msg.obj = task;
		handler.sendMessage(msg);
	}
	
}
