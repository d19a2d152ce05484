// Stand-in for Firebase JobDispatcher's Job and Job.Builder (the library is not served): the
// description of a job that GooglePlayDriver turns into an android.app.job.JobInfo.
package com.firebase.jobdispatcher;

public class Job {
    final Class<? extends JobService> service;
    final String tag;
    final boolean recurring;
    final int lifetime;
    final Trigger trigger;
    final boolean replaceCurrent;
    final RetryStrategy retryStrategy;
    final int constraints;

    private Job(Builder builder) {
        this.service = builder.service;
        this.tag = builder.tag;
        this.recurring = builder.recurring;
        this.lifetime = builder.lifetime;
        this.trigger = builder.trigger;
        this.replaceCurrent = builder.replaceCurrent;
        this.retryStrategy = builder.retryStrategy;
        this.constraints = builder.constraints;
    }

    public static class Builder {
        private Class<? extends JobService> service;
        private String tag;
        private boolean recurring;
        private int lifetime;
        private Trigger trigger;
        private boolean replaceCurrent;
        /**
         * Trigger and retry strategy start null here; the library's builder defaults them to run
         * now and to its default exponential backoff.
         */
        private RetryStrategy retryStrategy;
        private int constraints;

        Builder() {
        }

        public Builder setService(Class<? extends JobService> service) {
            this.service = service;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setRecurring(boolean recurring) {
            this.recurring = recurring;
            return this;
        }

        public Builder setLifetime(int lifetime) {
            this.lifetime = lifetime;
            return this;
        }

        public Builder setTrigger(Trigger trigger) {
            this.trigger = trigger;
            return this;
        }

        public Builder setReplaceCurrent(boolean replaceCurrent) {
            this.replaceCurrent = replaceCurrent;
            return this;
        }

        public Builder setRetryStrategy(RetryStrategy retryStrategy) {
            this.retryStrategy = retryStrategy;
            return this;
        }

        public Builder setConstraints(int... constraints) {
            this.constraints = 0;
            for (int constraint : constraints) {
                this.constraints |= constraint;
            }
            return this;
        }

        /**
         * Builds without the validation that the library's build() does, which throws for an
         * invalid job.
         */
        public Job build() {
            return new Job(this);
        }
    }
}
