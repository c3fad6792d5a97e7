package io.reactivex.b;

import io.reactivex.exceptions.CompositeException;
import io.reactivex.internal.util.l;

import java.util.ArrayList;
import java.util.List;

public final class b implements c, io.reactivex.internal.disposables.a_2 {
    /**
     * Read without the lock as a fast path and re-checked inside synchronized blocks. Once true it
     * never goes back to false.
     */
    volatile boolean b_3;
    l<c> a;

    public b() {
    }

    public b(c... resources) {
        io.reactivex.internal.a.b.requireNonNull(resources, "resources is null");
        this.a = new l<>(resources.length + 1);
        for (c r : resources) {
            io.reactivex.internal.a.b.requireNonNull(r, "Disposable item is null");
            this.a.add(r);
        }
    }

    public b(Iterable<? extends c> resources) {
        io.reactivex.internal.a.b.requireNonNull(resources, "resources is null");
        this.a = new l<>();
        for (c r : resources) {
            io.reactivex.internal.a.b.requireNonNull(r, "Disposable item is null");
            this.a.add(r);
        }
    }

    @Override
    public void dispose() {
        if (!this.b_3) {
            l<c> set = null;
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
    public boolean add(c d) {
        io.reactivex.internal.a.b.requireNonNull(d, "d is null");
        if (!this.b_3) {
            synchronized (this) {
                if (this.b_3) {
                } else {
                    l<c> set = this.a;
                    if (set == null) {
                        set = new l<>();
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

    public boolean addAll(c... ds) {
        io.reactivex.internal.a.b.requireNonNull(ds, "ds is null");
        if (!this.b_3) {
            synchronized (this) {
                if (this.b_3) {
                } else {
                    l<c> set = this.a;
                    if (set == null) {
                        set = new l<>(ds.length + 1);
                        this.a = set;
                    }
                    for (c d : ds) {
                        io.reactivex.internal.a.b.requireNonNull(d, "d is null");
                        set.add(d);
                    }
                    return true;
                }
            }
        }
        // The container is already disposed, so every passed item is disposed instead of stored.
        for (c d2 : ds) {
            d2.dispose();
        }
        return false;
    }

    @Override
    public boolean remove(c d) {
        if (!delete(d)) {
            return false;
        }
        d.dispose();
        return true;
    }

    @Override
    public boolean delete(c d) {
        boolean removed = false;
        io.reactivex.internal.a.b.requireNonNull(d, "Disposable item is null");
        if (!this.b_3) {
            synchronized (this) {
                if (this.b_3) {
                } else {
                    l<c> set = this.a;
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
            l<c> set = null;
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
            l<c> set = this.a;
            int size = set != null ? set.size() : 0;
            return size;
        }
    }

    // Disposes every entry and rethrows the failures collected on the way.
    void a(l<c> resources) {
        if (resources != null) {
            List<Throwable> exceptions = null;
            for (Object element : resources.keys()) {
                // The instanceof test also skips empty slots, since null is never an instance.
                if (element instanceof c) {
                    try {
                        ((c) element).dispose();
                    } catch (Throwable ex) {
                        io.reactivex.exceptions.a_2.throwIfFatal(ex);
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
                    throw io.reactivex.internal.util.g.wrapOrThrow(exceptions.get(0));
                }
                throw new CompositeException(exceptions);
            }
        }
    }
}
