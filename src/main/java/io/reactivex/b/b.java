package io.reactivex.b;

import io.reactivex.exceptions.CompositeException;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableContainer;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.internal.util.ExceptionHelper;
import io.reactivex.internal.util.OpenHashSet;
import io.reactivex.exceptions.Exceptions;

import java.util.ArrayList;
import java.util.List;

public final class b implements Disposable, DisposableContainer {
    /**
     * Read without the lock as a fast path and re-checked inside synchronized blocks. Once true it
     * never goes back to false.
     */
    volatile boolean b_3;
    OpenHashSet<Disposable> a;

    public b() {
    }

    public b(Disposable... resources) {
        ObjectHelper.requireNonNull(resources, "resources is null");
        this.a = new OpenHashSet<>(resources.length + 1);
        for (Disposable r : resources) {
            ObjectHelper.requireNonNull(r, "Disposable item is null");
            this.a.add(r);
        }
    }

    public b(Iterable<? extends Disposable> resources) {
        ObjectHelper.requireNonNull(resources, "resources is null");
        this.a = new OpenHashSet<>();
        for (Disposable r : resources) {
            ObjectHelper.requireNonNull(r, "Disposable item is null");
            this.a.add(r);
        }
    }

    @Override
    public void dispose() {
        if (!this.b_3) {
            OpenHashSet<Disposable> set = null;
            synchronized (this) {
                if (this.b_3) {
                    return;
                }
                this.b_3 = true;
                set = this.a;
                // The set is detached under the lock but disposed outside it, so entries' dispose
                // code never runs while holding this monitor.
                this.a = null;
            }
            a(set);
        }
    }

    @Override
    public boolean isDisposed() {
        return this.b_3;
    }

    @Override
    public boolean add(Disposable d) {
        ObjectHelper.requireNonNull(d, "d is null");
        if (!this.b_3) {
            synchronized (this) {
                if (this.b_3) {
                } else {
                    OpenHashSet<Disposable> set = this.a;
                    if (set == null) {
                        set = new OpenHashSet<>();
                        this.a = set;
                    }
                    set.add(d);
                    return true;
                }
            }
        }
        // Adding to a disposed container disposes the item at once and reports false.
        d.dispose();
        return false;
    }

    public boolean addAll(Disposable... ds) {
        ObjectHelper.requireNonNull(ds, "ds is null");
        if (!this.b_3) {
            synchronized (this) {
                if (this.b_3) {
                } else {
                    OpenHashSet<Disposable> set = this.a;
                    if (set == null) {
                        set = new OpenHashSet<>(ds.length + 1);
                        this.a = set;
                    }
                    for (Disposable d : ds) {
                        ObjectHelper.requireNonNull(d, "d is null");
                        set.add(d);
                    }
                    return true;
                }
            }
        }
        // The container is already disposed, so every passed item is disposed instead of stored.
        for (Disposable d2 : ds) {
            d2.dispose();
        }
        return false;
    }

    @Override
    public boolean remove(Disposable d) {
        if (!delete(d)) {
            return false;
        }
        d.dispose();
        return true;
    }

    @Override
    public boolean delete(Disposable d) {
        boolean removed = false;
        ObjectHelper.requireNonNull(d, "Disposable item is null");
        if (!this.b_3) {
            synchronized (this) {
                if (this.b_3) {
                } else {
                    OpenHashSet<Disposable> set = this.a;
                    if (set != null && set.remove(d)) {
                        removed = true;
                    }
                    return removed;
                }
            }
        }
        return false;
    }

    /**
     * Disposes the current entries but leaves the container usable; b_3 stays false, so later adds
     * succeed.
     */
    public void clear() {
        if (!this.b_3) {
            OpenHashSet<Disposable> set = null;
            synchronized (this) {
                if (this.b_3) {
                    return;
                }
                set = this.a;
                this.a = null;
            }
            a(set);
        }
    }

    /**
     * Reports 0 both after dispose and before anything was added.
     */
    public int size() {
        if (this.b_3) {
            return 0;
        }
        synchronized (this) {
            if (this.b_3) {
                return 0;
            }
            OpenHashSet<Disposable> set = this.a;
            int size = set != null ? set.size() : 0;
            return size;
        }
    }

    // Disposes every entry and rethrows the failures collected on the way.
    void a(OpenHashSet<Disposable> resources) {
        if (resources != null) {
            List<Throwable> exceptions = null;
            for (Object element : resources.keys()) {
                // The instanceof test also skips empty slots, since null is never an instance.
                if (element instanceof Disposable) {
                    try {
                        ((Disposable) element).dispose();
                    } catch (Throwable ex) {
                        Exceptions.throwIfFatal(ex);
                        if (exceptions == null) {
                            exceptions = new ArrayList<>();
                        }
                        exceptions.add(ex);
                    }
                }
            }
            if (exceptions != null) {
                // A single failure is rethrown on its own. Two or more are wrapped together, and
                // only after every entry has been tried.
                if (exceptions.size() == 1) {
                    throw ExceptionHelper.wrapOrThrow(exceptions.get(0));
                }
                throw new CompositeException(exceptions);
            }
        }
    }
}
