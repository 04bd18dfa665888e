/*
 * Builds a nested tree of dependency-injection components: one application-wide component, then a
 * retained, an activity, a fragment and a view-model component, each holding references to its
 * parents. DaggerComponents.builder() takes an ApplicationModule and builds
 * ApplicationComponentImpl. Its id-switched SwitchingProvider creates the shared repositories,
 * preferences, stores and clients, each wrapped in SingletonProvider. Child builders are reached
 * through retainedComponentBuilder(), activityBuilder() and fragmentBuilder().
 * ActivityComponentImpl.viewModelFactories() hands a view-model component builder to
 * ViewModelFactoryBuilder. View models are listed by class-name string in viewModelMap() and built
 * by a second id-switched provider that reads the root component's providers.
 */
package app.di;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.l0_2;

import com.flipboard.branch.BranchClassNames;
import com.flipboard.branch.BranchHelper;
import com.flipboard.branch.BranchLaunchActivity;
import com.flipboard.branch.BranchProperties;
import com.flipboard.branch.BranchRepository;
import com.flipboard.branch.BranchRepositoryFactory;
import com.flipboard.branch.BranchViewModel;
import com.flipboard.commentary.CommentaryViewModel;
import com.flipboard.flip_compose.viewmodels.FlipComposeMagazinePickerViewModel;
import com.flipboard.flip_compose.viewmodels.FlipComposeViewModel;
import com.flipboard.mentions.MentionsViewModel;

import flip.urlpicker.FlipComposeDialog;
import flip.urlpicker.FlipComposeDialogInjector;
import flip.urlpicker.FlipComposeMagazinePickerDialog;
import flip.urlpicker.UrlPickerDialog;

import app.commentary.CommentaryClassNames;
import commentary.CommentaryComposeBottomSheet;
import app.commentary.CommentaryComposeInjector;
import app.commentary.CommentaryModule;
import commentary.CommentaryRepository;

import app.mentions.MentionsClassNames;
import app.mentions.MentionsModule;
import app.mentions.MentionsRepository;

import app.network.ApiModule;
import app.network.ApiServiceFactory;
import app.network.SocialModule;
import app.network.SocialService;

import gallenex.GalleNexClassNames;
import gallenex.GalleNexDialog;

import flipboard.activities.AccountLoginActivity;
import flipboard.activities.AccountLoginModule;
import flipboard.activities.FirstLaunchCoverActivity;
import flipboard.activities.FirstLaunchCoverViewModel;
import flipboard.activities.FlipboardActivity;
import flipboard.activities.FlipboardLocalTvActivity;
import flipboard.activities.HomeClassNames;
import flipboard.activities.LaunchActivity;
import flipboard.activities.LaunchClassNames;
import flipboard.activities.LaunchViewModel;
import flipboard.activities.OnboardingClassNames;
import flipboard.activities.ReaderClassNames;
import flipboard.activities.RecommendedFollowActivity;
import flipboard.activities.RecommendedFollowViewModel;
import flipboard.activities.SearchClassNames;
import flipboard.activities.SectionActivity;
import flipboard.activities.SectionFeedViewModel;
import flipboard.activities.SettingsClassNames;
import flipboard.activities.TopicPickerActivity;
import flipboard.activities.TopicPickerModule;
import flipboard.app.FlipboardApplication;
import flipboard.galleNex.GalleNexViewModel;
import flipboard.gui.board.BoardClassNames;
import flipboard.gui.board.HomeCarouselActivity;
import flipboard.service.FlipboardManager;

import lifecycle.ViewModelFactoryBuilder;
import lifecycle.ViewModelModule.ViewModelFactories;
import builders.ActivityBuilderComponent;
import builders.ActivityRetainedBuilderComponent;
import builders.FragmentBuilderComponent;
import builders.ViewModelBuilderComponent;
import retained.ActivityRetainedLifecycle;
import inject.Provider;
import internal.BuilderChecks;
import internal.SingletonProvider;

import modules.ActivityContextModule;
import modules.ApplicationContextModule;
import modules.ApplicationModule;

import repository.InterceptorFactory;
import repository.ListRepositoryFactory;
import repository.ReactionRepositoryFactory;
import http.Interceptors;

import prefs.CachePreferencesModule;
import prefs.PrimaryPreferencesModule;
import prefs.SecondaryPreferencesModule;

import store.Config;
import store.ConfigHelper;
import store.ConfigModule;
import store.ClientModule;
import store.PrefsHelperModule;
import store.PreferenceStore;
import store.Reactor;
import store.Source;
import store.Store;
import store.StoreFactory;
import store.StoreHelper;
import store.StoreHelperModule;

import client.Client;
import user.UserRepository;
import client.ClientConfigFactory;
import client.ClientFactory;

import helpers.UtilHelper;
import util.UtilModule;

import data.DataSource;
import data.ItemRepository;

import sharing.ComposeClassNames;
import sharing.ShareClassNames;


import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import kotlin.Unit;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Exposes only the static builder() entry point; every component type is a private nested class,
 * so callers see the graph through the abstract component types the builders return.
 */
public final class DaggerComponents {

    /**
     * Returns a fresh builder on each call, so separate calls yield independent component trees,
     * each with its own set of providers.
     */
    public static ApplicationComponentBuilder builder() {
        return new ApplicationComponentBuilder();
    }

    /**
     * applicationModule(...) must be called before build(). apiServiceFactory has no setter in
     * this builder, so build() fills it with a new ApiServiceFactory.
     */
    public static final class ApplicationComponentBuilder {
        private ApplicationModule applicationModule;

        public ApplicationComponentBuilder applicationModule(ApplicationModule applicationModule) {
            // Passes the argument through BuilderChecks.checkNotNull as it is stored, and returns
            // this so the call can be chained straight into build().
            this.applicationModule = BuilderChecks.checkNotNull(applicationModule);
            return this;
        }

        private ApiServiceFactory apiServiceFactory;

        public ViewComponent build() {
            // Hands the module field to BuilderChecks.checkSet before anything is constructed, so
            // the requirement is tested here rather than later inside a provider that reads the
            // module.
            BuilderChecks.checkSet(applicationModule, ApplicationModule.class);
            // The factory chosen here is the single instance that every SocialService and network
            // data source built by this component receives.
            if (apiServiceFactory == null) {
                apiServiceFactory = new ApiServiceFactory();
            }
            // The return type is the abstract ViewComponent, which ApplicationComponentImpl
            // extends.
            return new ApplicationComponentImpl(applicationModule, apiServiceFactory);
        }

        private ApplicationComponentBuilder() {
        }

    }

    /**
     * Root of the graph. It holds the shared objects as Provider fields, each backed by a
     * SwitchingProvider with a fixed id. Objects that are not shared, such as SocialService and
     * the function helpers, come from private create methods. Child components keep a reference to
     * this instance and read its provider fields directly.
     */
    private static final class ApplicationComponentImpl extends ViewComponent {

        /**
         * Every binding that needs an Android context reads this field through
         * ApplicationContextModule.provideContext.
         */
        private final ApplicationModule applicationModule;

        private final ApiServiceFactory apiServiceFactory;

        /**
         * Field initializers run before the constructor body, so this self-reference is already
         * set when initialize() hands it to each SwitchingProvider.
         */
        private final ApplicationComponentImpl applicationComponentImpl = this;

        /**
         * Id 1. Obtained from AppDependencies.INSTANCE rather than constructed here.
         * isFeatureEnabled() and the section-feed view model read it.
         */
        private Provider<FlipboardManager> flipboardManagerProvider;

        /**
         * Id 0. The most widely shared binding: application injection, branchRepository(), account
         * login and six other view models all read it.
         */
        private Provider<BranchRepository> branchProvider;

        /**
         * Id 4, combined with the board list (id 5) by itemProvider.
         */
        private Provider<List<DataSource>> topicListProvider;

        private Provider<List<DataSource>> boardListProvider;

        /**
         * Id 3, built from the topic and board lists. It is passed into every SocialService built
         * by createRepository().
         */
        private Provider<ItemRepository> itemProvider;

        /**
         * Id 7. Read by the preference store (6), the Config factory (10) and the Store binding
         * (13).
         */
        private Provider<SharedPreferences> primaryPreferencesProvider;

        /**
         * Id 6, wrapping the primary preferences. It also goes into every SocialService, the
         * network data source and the commentary bottom sheet.
         */
        private Provider<PreferenceStore> preferencesProvider;

        /**
         * Id 8. Shared by the Config factory, the reactor and both data sources.
         */
        private Provider<Source> sourceProvider;

        private Provider<SharedPreferences> secondaryPreferencesProvider;

        /**
         * Id 10, from StoreFactory with the context, the source and both preference instances.
         * Only configHelperProvider reads it.
         */
        private Provider<Config> configProvider;

        private Provider<ConfigHelper> configHelperProvider;

        /**
         * Id 13, built from the primary preferences through PrefsHelperModule. Only
         * storeHelperProvider reads it.
         */
        private Provider<Store> storeProvider;

        private Provider<StoreHelper> storeHelperProvider;

        /**
         * Id 16, a third preferences instance, read only when the UserRepository (15) is built.
         */
        private Provider<SharedPreferences> cachePreferencesProvider;

        /**
         * Id 15, a UserRepository built from the context and the cache preferences. It feeds the
         * client (14) and the commentary view model.
         */
        private Provider<UserRepository> clientConfigProvider;

        private Provider<Client> clientProvider;

        /**
         * Id 17, built from the context and the source. Only the cache data source uses it.
         */
        private Provider<Reactor> reactorProvider;

        /**
         * Id 2. Building it calls createRepository(), so its first use also builds a SocialService
         * with both data sources.
         */
        private Provider<CommentaryRepository> commentaryRepoProvider;

        /**
         * Id 18. Injected into the compose dialog and the commentary bottom sheet.
         */
        private Provider<UtilHelper> utilHelperProvider;

        /**
         * Id 19. Used by the branch and launch view models.
         */
        private Provider<BranchHelper> branchHelperProvider;

        /**
         * Id 20. Like id 2, it is built on top of a new SocialService.
         */
        private Provider<MentionsRepository> mentionsRepoProvider;

        /**
         * Only constructs providers; no get() runs here. The assignment order therefore need not
         * follow dependencies, because each SwitchingProvider reads its sibling fields when get()
         * is called. Every field must still be assigned before the first get(). That holds because
         * the constructor calls this after setting both module fields and before returning the
         * component.
         */
        @SuppressWarnings("unchecked")
        private void initialize(final ApplicationModule applicationModule, ApiServiceFactory apiServiceFactoryParam) {
            this.flipboardManagerProvider =
                    SingletonProvider.provide(new SwitchingProvider<FlipboardManager>(applicationComponentImpl, 1));
            this.branchProvider =
                    SingletonProvider.provide(new SwitchingProvider<BranchRepository>(applicationComponentImpl, 0));
            this.topicListProvider =
                    SingletonProvider.provide(new SwitchingProvider<List<DataSource>>(applicationComponentImpl, 4));
            this.boardListProvider =
                    SingletonProvider.provide(new SwitchingProvider<List<DataSource>>(applicationComponentImpl, 5));
            this.itemProvider =
                    SingletonProvider.provide(new SwitchingProvider<ItemRepository>(applicationComponentImpl, 3));
            this.primaryPreferencesProvider =
                    SingletonProvider.provide(new SwitchingProvider<SharedPreferences>(applicationComponentImpl, 7));
            this.preferencesProvider =
                    SingletonProvider.provide(new SwitchingProvider<PreferenceStore>(applicationComponentImpl, 6));
            this.sourceProvider =
                    SingletonProvider.provide(new SwitchingProvider<Source>(applicationComponentImpl, 8));
            this.secondaryPreferencesProvider =
                    SingletonProvider.provide(new SwitchingProvider<SharedPreferences>(applicationComponentImpl, 11));
            this.configProvider =
                    SingletonProvider.provide(new SwitchingProvider<Config>(applicationComponentImpl, 10));
            // Example of a chain: configHelperProvider.get() runs case 9, which calls
            // configProvider.get() (case 10), which pulls the source (8) and preferences 7 and 11.
            // A single request can therefore reach four bindings.
            this.configHelperProvider =
                    SingletonProvider.provide(new SwitchingProvider<ConfigHelper>(applicationComponentImpl, 9));
            this.storeProvider =
                    SingletonProvider.provide(new SwitchingProvider<Store>(applicationComponentImpl, 13));
            this.storeHelperProvider =
                    SingletonProvider.provide(new SwitchingProvider<StoreHelper>(applicationComponentImpl, 12));
            this.cachePreferencesProvider =
                    SingletonProvider.provide(new SwitchingProvider<SharedPreferences>(applicationComponentImpl, 16));
            this.clientConfigProvider =
                    SingletonProvider.provide(new SwitchingProvider<UserRepository>(applicationComponentImpl, 15));
            this.clientProvider =
                    SingletonProvider.provide(new SwitchingProvider<Client>(applicationComponentImpl, 14));
            this.reactorProvider =
                    SingletonProvider.provide(new SwitchingProvider<Reactor>(applicationComponentImpl, 17));
            this.commentaryRepoProvider =
                    SingletonProvider.provide(new SwitchingProvider<CommentaryRepository>(applicationComponentImpl, 2));
            this.utilHelperProvider =
                    SingletonProvider.provide(new SwitchingProvider<UtilHelper>(applicationComponentImpl, 18));
            this.branchHelperProvider =
                    SingletonProvider.provide(new SwitchingProvider<BranchHelper>(applicationComponentImpl, 19));
            this.mentionsRepoProvider =
                    SingletonProvider.provide(new SwitchingProvider<MentionsRepository>(applicationComponentImpl, 20));
        }

        /**
         * Contributes no flags; the returned set is empty and immutable.
         */
        @Override
        public Set<Boolean> featureFlags() {
            return ImmutableSet.<Boolean>of();
        }

        /**
         * Shares the id-2 provider with the commentary view model (view-model id 2).
         */
        @Override
        public CommentaryRepository commentaryRepository() {
            return commentaryRepoProvider.get();
        }

        /**
         * Not backed by a provider field. Each call runs createRepository() again, which builds
         * new network and cache data sources and a new interceptor set.
         */
        @Override
        public SocialService socialService() {
            return createRepository();
        }

        @Override
        public void inject(FlipboardApplication app) {
            // The only member injected into the application object is the id-0 repository.
            injectApplication(app);
        }

        @Override
        public BranchRepository branchRepository() {
            return branchProvider.get();
        }

        @Override
        public ActivityRetainedBuilderComponent retainedComponentBuilder() {
            // Each call returns a new builder. Every retained component built from it links back
            // to this root instance.
            return new ActivityRetainedComponentBuilder(
                    applicationComponentImpl);
        }

        /**
         * Both fields are stored before initialize() runs, because SwitchingProvider cases read
         * applicationModule and createRepository() reads apiServiceFactory.
         */
        private ApplicationComponentImpl(ApplicationModule applicationModule, ApiServiceFactory apiServiceFactory) {
            this.applicationModule = applicationModule;
            this.apiServiceFactory = apiServiceFactory;
            initialize(applicationModule, apiServiceFactory);
        }

        // Creates the singleton binding selected by id.
        private static final class SwitchingProvider<T> implements Provider<T> {
            private final ApplicationComponentImpl applicationComponentImpl;

            private final int id;

            SwitchingProvider(ApplicationComponentImpl applicationComponentImpl, int id) {
                this.applicationComponentImpl = applicationComponentImpl;
                this.id = id;
            }

            @SuppressWarnings("unchecked")
            @Override
            public T get() {
                // Dispatches on the id fixed at construction. Cases may call other providers'
                // get(), so one request can walk a chain; for example, id 14 needs 15, which needs
                // 16. An id without a case fails only when get() runs, not when the provider is
                // created.
                switch (id) {
                    case 0:
                        // Needs the context, a flag computed from the manager (id 1), and two
                        // function objects that the component builds fresh for this call.
                        return (T) BranchRepositoryFactory.INSTANCE.createRepository(ApplicationContextModule.provideContext(applicationComponentImpl.applicationModule), applicationComponentImpl.isFeatureEnabled(), applicationComponentImpl.createBranchLinkProvider(), applicationComponentImpl.createIntentProvider());

                    case 1:
                        return (T) AppDependencies.INSTANCE.getFlipboardManager();

                    case 2:
                        // Building the commentary repository builds a new SocialService through
                        // createRepository().
                        return (T) CommentaryModule.provideRepository(applicationComponentImpl.createRepository(), StringListProvider.provide());

                    case 3:
                        // The topic list (4) goes first and the board list (5) second in the
                        // factory call.
                        return (T) ListRepositoryFactory.create(applicationComponentImpl.topicListProvider.get(), applicationComponentImpl.boardListProvider.get());

                    case 4:
                        return (T) TopicListProvider.provide();

                    case 5:
                        return (T) BoardListProvider.provide();

                    case 6:
                        // The preference store depends only on the primary preferences (7).
                        return (T) PreferencesProvider.provide(applicationComponentImpl.primaryPreferencesProvider.get());

                    case 7:
                        return (T) PrimaryPreferencesModule.providePreferences(ApplicationContextModule.provideContext(applicationComponentImpl.applicationModule));

                    case 8:
                        return (T) SourceProvider.provide();

                    case 9:
                        return (T) ConfigModule.provideConfigHelper(applicationComponentImpl.configProvider.get());

                    case 10:
                        // The Config binding takes the source (8) and both preference instances (7
                        // and 11), each obtained through its provider.
                        return (T) StoreFactory.create(ApplicationContextModule.provideContext(applicationComponentImpl.applicationModule), applicationComponentImpl.sourceProvider.get(), applicationComponentImpl.primaryPreferencesProvider.get(), applicationComponentImpl.secondaryPreferencesProvider.get());

                    case 11:
                        return (T) SecondaryPreferencesModule.providePreferences(ApplicationContextModule.provideContext(applicationComponentImpl.applicationModule));

                    case 12:
                        return (T) StoreHelperModule.provideStoreHelper(applicationComponentImpl.storeProvider.get());

                    case 13:
                        // The Store binding (13) comes from PrefsHelperModule fed with the primary
                        // preferences, not from StoreFactory, which produces Config in case 10.
                        return (T) PrefsHelperModule.providePrefsHelper(applicationComponentImpl.primaryPreferencesProvider.get());

                    case 14:
                        return (T) ClientFactory.create(applicationComponentImpl.clientConfigProvider.get());

                    case 15:
                        // Uses the cache preferences (16), which no other case reads.
                        return (T) ClientConfigFactory.create(ApplicationContextModule.provideContext(applicationComponentImpl.applicationModule), applicationComponentImpl.cachePreferencesProvider.get());

                    case 16:
                        return (T) CachePreferencesModule.providePreferences(ApplicationContextModule.provideContext(applicationComponentImpl.applicationModule));

                    case 17:
                        // Case 17 needs the source (8) as well as the context.
                        return (T) ClientModule.provideClient(ApplicationContextModule.provideContext(applicationComponentImpl.applicationModule), applicationComponentImpl.sourceProvider.get());

                    case 18:
                        return (T) UtilModule.provideUtil(ApplicationContextModule.provideContext(applicationComponentImpl.applicationModule));

                    case 19:
                        return (T) BranchProvider.provide();

                    case 20:
                        // Follows the same SocialService construction path as case 2.
                        return (T) MentionsModule.provideRepository(applicationComponentImpl.createRepository());

                    default:
                        // Ids 0 through 20 are all handled above; any other id reaching get()
                        // throws AssertionError carrying that id.
                        throw new AssertionError(id);
                }
            }
        }

        /**
         * Calls ApiModule.provideSocialService afresh each time with the API factory, the item
         * repository (3), the preference store (6), a new network data source, a new cache data
         * source and a new interceptor set. Nothing in this component stores the result.
         * socialService(), cases 2 and 20, and two compose view models call it.
         */
        private SocialService createRepository() {
            return ApiModule.provideSocialService(apiServiceFactory, itemProvider.get(), preferencesProvider.get(), createNetworkClient(), createCacheClient(), createInterceptors());
        }

        private FlipboardApplication injectApplication(FlipboardApplication instance) {
            // Pulls the id-0 singleton and hands it to BranchInjector, then returns the same
            // instance it was given.
            BranchInjector.injectBranch(instance, branchProvider.get());
            return instance;
        }

        private boolean isFeatureEnabled() {
            // Computed from the manager state of id 1. It is read only inside case 0, once each
            // time that case runs, and is not re-evaluated later.
            return AppDependencies.INSTANCE.checkManagerState(flipboardManagerProvider.get());
        }

        private Function0<String> createStringProvider() {
            // Returns a Function0 bound to the application context. Each caller receives its own
            // function object.
            return ContextStringProvider.provide(ApplicationContextModule.provideContext(applicationModule));
        }

        private Function1<String, Unit> createBranchLinkProvider() {
            // Wraps ErrorHandlerProvider's value with BranchRepositoryFactory.createErrorLogger.
            // Case 0 uses it as its Function1 argument.
            return BranchRepositoryFactory.INSTANCE.createErrorLogger(ErrorHandlerProvider.provide());
        }

        private Function1<String, Unit> createUrlProvider() {
            // Only BranchViewModel receives this function.
            return ContextPairProvider.provide(ApplicationContextModule.provideContext(applicationModule));
        }

        private Function2<String, BranchProperties, Intent> createIntentProvider() {
            // Produces an Intent from a string and BranchProperties using the application context.
            // Case 0 uses it.
            return IntentProvider.provide(ApplicationContextModule.provideContext(applicationModule));
        }

        private Function2<String, Integer, Drawable> createDrawableProvider() {
            // Maps a string and an Integer to a Drawable. The GalleNex and compose view models use
            // it.
            return DrawableProvider.provide(ApplicationContextModule.provideContext(applicationModule));
        }

        private DataSource createNetworkClient() {
            // A new network data source on every createRepository() call. Its inputs (source,
            // config helper, store helper, preference store, client) come from the shared
            // providers.
            return SocialModule.createDataSource(apiServiceFactory, sourceProvider.get(), configHelperProvider.get(), storeHelperProvider.get(), preferencesProvider.get(), clientProvider.get());
        }

        private DataSource createCacheClient() {
            // The cache data source is the only consumer of the reactor (17). Like the network
            // source, it is rebuilt on each createRepository() call.
            return ReactionRepositoryFactory.create(sourceProvider.get(), storeHelperProvider.get(), configHelperProvider.get(), reactorProvider.get(), clientProvider.get());
        }

        private Set<Interceptors.Interceptor> createInterceptors() {
            // Holds the one interceptor from InterceptorFactory, created anew on each call.
            return ImmutableSet.of(InterceptorFactory.create());
        }

    }

    /**
     * Holds only the root reference. build() can be called repeatedly, and each call yields a
     * separate retained component.
     */
    private static final class ActivityRetainedComponentBuilder implements ActivityRetainedBuilderComponent {
        private final ApplicationComponentImpl applicationComponentImpl;

        @Override
        public ManagerComponent build() {
            return new ActivityRetainedComponentImpl(applicationComponentImpl);
        }

        private ActivityRetainedComponentBuilder(ApplicationComponentImpl applicationComponentImpl) {
            this.applicationComponentImpl = applicationComponentImpl;
        }

    }

    /**
     * Middle layer between the root and the activity components. It keeps one provider for the
     * retained lifecycle and passes itself, with the root, to every activity builder it creates.
     */
    private static final class ActivityRetainedComponentImpl extends ManagerComponent {
        private final ApplicationComponentImpl applicationComponentImpl;

        /**
         * Assigned by its initializer before the constructor body, so initializeProviders() can
         * pass it to the SwitchingProvider.
         */
        private final ActivityRetainedComponentImpl activityRetainedComponentImpl = this;

        /**
         * A raw Provider; activityRetainedLifecycle() casts whatever it returns.
         */
        private Provider managerProvider;

        private void initializeProviders() {
            // Wrapped in SingletonProvider like the root bindings, with the only id this
            // component's switch handles.
            this.managerProvider =
                    SingletonProvider.provide(new SwitchingProvider<Object>(applicationComponentImpl, activityRetainedComponentImpl, 0));
        }

        @Override
        public ActivityBuilderComponent activityBuilder() {
            // Every activity component built from this builder shares this retained component.
            return new ActivityComponentBuilder(applicationComponentImpl, activityRetainedComponentImpl);
        }

        @Override
        public ActivityRetainedLifecycle activityRetainedLifecycle() {
            // A value of another type would throw ClassCastException at this cast.
            return (ActivityRetainedLifecycle) managerProvider.get();
        }

        private static final class SwitchingProvider<T> implements Provider<T> {
            private final ApplicationComponentImpl applicationComponentImpl;

            private final ActivityRetainedComponentImpl activityRetainedComponentImpl;

            private final int id;

            SwitchingProvider(ApplicationComponentImpl applicationComponentImpl,
                              ActivityRetainedComponentImpl activityRetainedComponentImpl, int id) {
                this.applicationComponentImpl = applicationComponentImpl;
                this.activityRetainedComponentImpl = activityRetainedComponentImpl;
                this.id = id;
            }

            @SuppressWarnings("unchecked")
            @Override
            public T get() {
                // Only id 0 is defined. Any other id throws AssertionError when get() runs.
                switch (id) {
                    case 0:
                        return (T) dagger.hilt.android.internal.managers.c_2.a();

                    default:
                        throw new AssertionError(id);
                }
            }
        }

        private ActivityRetainedComponentImpl(
                ApplicationComponentImpl applicationComponentImpl) {
            this.applicationComponentImpl = applicationComponentImpl;
            // Runs after the root reference is stored, so the SwitchingProvider receives a fully
            // linked component.
            initializeProviders();
        }

    }

    /**
     * activity(...) must be called before build(). The builder is bound to one root and one
     * retained component.
     */
    private static final class ActivityComponentBuilder implements ActivityBuilderComponent {
        private final ApplicationComponentImpl applicationComponentImpl;

        private final ActivityRetainedComponentImpl activityRetainedComponentImpl;

        private Activity activity;

        @Override
        public ActivityComponent build() {
            // Hands the activity field to BuilderChecks.checkSet, so an unset activity is tested
            // before a component is made.
            BuilderChecks.checkSet(activity, Activity.class);
            return new ActivityComponentImpl(applicationComponentImpl, activityRetainedComponentImpl, activity);
        }

        @Override
        public ActivityComponentBuilder activity(Activity activity) {
            // Rejects null through BuilderChecks.checkNotNull and returns the builder for
            // chaining.
            this.activity = BuilderChecks.checkNotNull(activity);
            return this;
        }

        private ActivityComponentBuilder(ApplicationComponentImpl applicationComponentImpl,
                                         ActivityRetainedComponentImpl activityRetainedComponentImpl) {
            this.applicationComponentImpl = applicationComponentImpl;
            this.activityRetainedComponentImpl = activityRetainedComponentImpl;
        }

    }

    /**
     * Activity-level component. It keeps the root and retained parents, creates fragment builders,
     * and assembles view-model factories for itself and for its fragments.
     */
    private static final class ActivityComponentImpl extends ActivityComponent {
        private final ApplicationComponentImpl applicationComponentImpl;

        private final ActivityRetainedComponentImpl activityRetainedComponentImpl;

        private final ActivityComponentImpl activityComponentImpl = this;

        private ActivityComponentImpl(ApplicationComponentImpl applicationComponentImpl,
                                      ActivityRetainedComponentImpl activityRetainedComponentImpl, Activity activityParam) {
            this.applicationComponentImpl = applicationComponentImpl;
            this.activityRetainedComponentImpl = activityRetainedComponentImpl;
        }

        @Override
        public ViewModelFactories viewModelFactories() {
            // Builds a new factory on every call from an ActivityContextModule context, the key
            // set from viewModelKeys(), and a new ViewModelComponentBuilder tied to this
            // component's parents.
            return ViewModelFactoryBuilder.create(ActivityContextModule.provideActivityContext(applicationComponentImpl.applicationModule), viewModelKeys(), new ViewModelComponentBuilder(
                    applicationComponentImpl, activityRetainedComponentImpl));
        }

        /**
         * The ten activity injection methods here have empty bodies, so calling them injects
         * nothing.
         */
        @Override
        public void injectHomeCarousel(HomeCarouselActivity activity) {
        }

        @Override
        public void injectBranchLaunch(BranchLaunchActivity activity) {
        }

        @Override
        public void injectTopicPicker(TopicPickerActivity activity) {
        }

        @Override
        public void injectFirstLaunchCover(FirstLaunchCoverActivity activity) {
        }

        @Override
        public void injectSection(SectionActivity activity) {
        }

        @Override
        public void injectLocalTv(FlipboardLocalTvActivity activity) {
        }

        @Override
        public void injectFlipboardActivity(FlipboardActivity activity) {
        }

        @Override
        public void injectAccountLogin(AccountLoginActivity accountLoginActivity) {
        }

        @Override
        public void injectLaunch(LaunchActivity activity) {
        }

        @Override
        public void injectRecommendedFollow(RecommendedFollowActivity activity) {
        }

        @Override
        public FragmentBuilderComponent fragmentBuilder() {
            // Passes itself so that fragment components can route viewModelFactories() back to
            // this activity component.
            return new FragmentComponentBuilder(applicationComponentImpl, activityRetainedComponentImpl, activityComponentImpl);
        }

        // Class-name keys of the view models this component can create.
        public Set<String> viewModelKeys() {
            // Guava's ImmutableSet.of takes six leading elements plus a varargs array, so the
            // seven names in the array join the first six, giving up to thirteen keys. Duplicate
            // strings collapse into one entry. A null from any names() call makes ImmutableSet
            // throw NullPointerException.
            return ImmutableSet.<String>of(
                    LaunchClassNames.names(),
                    BranchClassNames.names(),
                    CommentaryClassNames.names(),
                    GalleNexClassNames.names(),
                    HomeClassNames.names(),
                    ShareClassNames.names(), new String[]{ComposeClassNames.names(), BoardClassNames.names(), ReaderClassNames.names(), MentionsClassNames.names(), SearchClassNames.names(), OnboardingClassNames.names(), SettingsClassNames.names()});
        }

    }

    /**
     * fragment(...) must be called before build(). The builder carries all three parent components
     * into the new fragment component.
     */
    private static final class FragmentComponentBuilder implements FragmentBuilderComponent {
        private final ApplicationComponentImpl applicationComponentImpl;

        private final ActivityRetainedComponentImpl activityRetainedComponentImpl;

        private final ActivityComponentImpl activityComponentImpl;

        private Fragment fragment;

        @Override
        public ServiceComponent build() {
            // Hands the fragment field to BuilderChecks.checkSet before constructing the
            // component.
            BuilderChecks.checkSet(fragment, Fragment.class);
            return new FragmentComponentImpl(applicationComponentImpl, activityRetainedComponentImpl, activityComponentImpl, fragment);
        }

        @Override
        public FragmentComponentBuilder fragment(Fragment fragment) {
            // Rejects null through BuilderChecks.checkNotNull and returns the builder for
            // chaining.
            this.fragment = BuilderChecks.checkNotNull(fragment);
            return this;
        }

        private FragmentComponentBuilder(ApplicationComponentImpl applicationComponentImpl,
                                         ActivityRetainedComponentImpl activityRetainedComponentImpl,
                                         ActivityComponentImpl activityComponentImpl) {
            this.applicationComponentImpl = applicationComponentImpl;
            this.activityRetainedComponentImpl = activityRetainedComponentImpl;
            this.activityComponentImpl = activityComponentImpl;
        }

    }

    /**
     * Fragment-level component. It delegates view-model factories to its activity component and
     * injects members into two of its five targets; the other three methods have empty bodies.
     */
    private static final class FragmentComponentImpl extends ServiceComponent {
        private final ApplicationComponentImpl applicationComponentImpl;

        private final ActivityRetainedComponentImpl activityRetainedComponentImpl;

        private final ActivityComponentImpl activityComponentImpl;

        private final FragmentComponentImpl fragmentComponentImpl = this;

        private FragmentComponentImpl(ApplicationComponentImpl applicationComponentImpl,
                                      ActivityRetainedComponentImpl activityRetainedComponentImpl,
                                      ActivityComponentImpl activityComponentImpl, Fragment fragmentParam) {
            this.applicationComponentImpl = applicationComponentImpl;
            this.activityRetainedComponentImpl = activityRetainedComponentImpl;
            this.activityComponentImpl = activityComponentImpl;
        }

        @Override
        public ViewModelFactories viewModelFactories() {
            // Fragments get the same keys and context as their host activity, and a new factory
            // object on each call.
            return activityComponentImpl.viewModelFactories();
        }

        @Override
        public void injectUrlPicker(UrlPickerDialog urlPickerDialog) {
        }

        @Override
        public void injectGalleNex(GalleNexDialog dialog) {
        }

        @Override
        public void injectFlipComposeDialog(FlipComposeDialog dialog) {
            // Only the util helper is injected into the compose dialog.
            injectFragmentView(dialog);
        }

        @Override
        public void injectMagazinePicker(FlipComposeMagazinePickerDialog dialog) {
        }

        @Override
        public void injectCommentaryComposeBottomSheet(CommentaryComposeBottomSheet bottomSheet) {
            injectFragmentMembers(bottomSheet);
        }

        private FlipComposeDialog injectFragmentView(FlipComposeDialog instance) {
            // Reads the util helper (id 18) straight from the root component.
            FlipComposeDialogInjector.injectUtilHelper(instance, applicationComponentImpl.utilHelperProvider.get());
            return instance;
        }

        private CommentaryComposeBottomSheet injectFragmentMembers(CommentaryComposeBottomSheet instance) {
            // Two members are set in turn: the util helper (18), then the preference store (6).
            CommentaryComposeInjector.injectUtilHelper(instance, applicationComponentImpl.utilHelperProvider.get());
            CommentaryComposeInjector.injectPreferenceStore(instance, applicationComponentImpl.preferencesProvider.get());
            return instance;
        }

    }

    /**
     * owner(...) must be called before build(). Each built component serves the one owner given
     * here.
     */
    private static final class ViewModelComponentBuilder implements ViewModelBuilderComponent {
        private final ApplicationComponentImpl applicationComponentImpl;

        private final ActivityRetainedComponentImpl activityRetainedComponentImpl;

        private l0_2 owner;

        @Override
        public FragmentComponent build() {
            // Hands the owner to BuilderChecks.checkSet before a view-model component is
            // constructed.
            BuilderChecks.checkSet(owner, l0_2.class);
            return new ViewModelComponentImpl(applicationComponentImpl, activityRetainedComponentImpl, owner);
        }

        @Override
        public ViewModelComponentBuilder owner(l0_2 owner) {
            this.owner = BuilderChecks.checkNotNull(owner);
            return this;
        }

        private ViewModelComponentBuilder(ApplicationComponentImpl applicationComponentImpl,
                                          ActivityRetainedComponentImpl activityRetainedComponentImpl) {
            this.applicationComponentImpl = applicationComponentImpl;
            this.activityRetainedComponentImpl = activityRetainedComponentImpl;
        }

    }

    /**
     * View-model component with thirteen SwitchingProviders whose ids, 0 to 12, match the thirteen
     * entries of viewModelMap().
     */
    private static final class ViewModelComponentImpl extends FragmentComponent {
        private final ApplicationComponentImpl applicationComponentImpl;

        private final ActivityRetainedComponentImpl activityRetainedComponentImpl;

        private final ViewModelComponentImpl viewModelComponentImpl = this;

        /**
         * Raw type, like topicPickerViewModelProvider. The map accepts both without a cast, while
         * the typed providers are cast to raw Provider.
         */
        private Provider accountLoginViewModelProvider;

        private Provider<BranchViewModel> branchViewModelProvider;

        private Provider<CommentaryViewModel> commentaryViewModelProvider;

        private Provider<GalleNexViewModel> galleNexViewModelProvider;

        private Provider<FirstLaunchCoverViewModel> firstLaunchCoverViewModelProvider;

        private Provider<FlipComposeMagazinePickerViewModel> flipComposeMagazinePickerViewModelProvider;

        private Provider<FlipComposeViewModel> flipComposeViewModelProvider;

        private Provider<HomeCarouselActivity.HomeViewModel> homeViewModelProvider;

        private Provider<LaunchViewModel> launchViewModelProvider;

        private Provider<MentionsViewModel> mentionsViewModelProvider;

        private Provider<RecommendedFollowViewModel> recommendedFollowViewModelProvider;

        private Provider<SectionFeedViewModel> sectionFeedViewModelProvider;

        private Provider topicPickerViewModelProvider;

        /**
         * Unlike the root bindings, these providers are not wrapped in SingletonProvider. Each
         * get() therefore runs the switch again and constructs a new view model.
         */
        @SuppressWarnings("unchecked")
        private void initializeViewModels(final l0_2 ownerParam) {
            this.accountLoginViewModelProvider = new SwitchingProvider<>(applicationComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 0);
            this.branchViewModelProvider = new SwitchingProvider<>(applicationComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 1);
            this.commentaryViewModelProvider = new SwitchingProvider<>(applicationComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 2);
            this.galleNexViewModelProvider = new SwitchingProvider<>(applicationComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 3);
            this.firstLaunchCoverViewModelProvider = new SwitchingProvider<>(applicationComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 4);
            this.flipComposeMagazinePickerViewModelProvider = new SwitchingProvider<>(applicationComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 5);
            this.flipComposeViewModelProvider = new SwitchingProvider<>(applicationComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 6);
            this.homeViewModelProvider = new SwitchingProvider<>(applicationComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 7);
            this.launchViewModelProvider = new SwitchingProvider<>(applicationComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 8);
            this.mentionsViewModelProvider = new SwitchingProvider<>(applicationComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 9);
            this.recommendedFollowViewModelProvider = new SwitchingProvider<>(applicationComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 10);
            this.sectionFeedViewModelProvider = new SwitchingProvider<>(applicationComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 11);
            this.topicPickerViewModelProvider = new SwitchingProvider<>(applicationComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 12);
        }

        @SuppressWarnings({
                "unchecked",
                "rawtypes"
        })
        @Override
        public Map<String,Provider<ViewModel>> viewModelMap() {
            // Sized for 13 entries, matching the 13 put calls. Keys are fully qualified class
            // names, with $ before nested class names. Guava's build() throws
            // IllegalArgumentException if two keys repeat. Example: the CommentaryViewModel key
            // maps to view-model id 2. That builds a CommentaryViewModel from the commentary
            // repository (root id 2), the UserRepository (15) and three string helpers.
            return ImmutableMap.<String,Provider<ViewModel>>builderWithExpectedSize(13).put("flipboard.activities.AccountLoginActivity$AccountLoginViewModel", accountLoginViewModelProvider).put("com.flipboard.branch.BranchViewModel", (Provider) branchViewModelProvider).put("com.flipboard.commentary.CommentaryViewModel", (Provider) commentaryViewModelProvider).put("flipboard.galleNex.GalleNexViewModel", (Provider) galleNexViewModelProvider).put("flipboard.activities.FirstLaunchCoverViewModel", (Provider) firstLaunchCoverViewModelProvider).put("com.flipboard.flip_compose.viewmodels.FlipComposeMagazinePickerViewModel", (Provider) flipComposeMagazinePickerViewModelProvider).put("com.flipboard.flip_compose.viewmodels.FlipComposeViewModel", (Provider) flipComposeViewModelProvider).put("flipboard.gui.board.HomeCarouselActivity$HomeViewModel", (Provider) homeViewModelProvider).put("flipboard.activities.LaunchViewModel", (Provider) launchViewModelProvider).put("com.flipboard.mentions.MentionsViewModel", (Provider) mentionsViewModelProvider).put("flipboard.activities.RecommendedFollowViewModel", (Provider) recommendedFollowViewModelProvider).put("flipboard.activities.SectionFeedViewModel", (Provider) sectionFeedViewModelProvider).put("flipboard.activities.TopicPickerActivity$TopicPickerViewModel", topicPickerViewModelProvider).build();
        }

        private ViewModelComponentImpl(ApplicationComponentImpl applicationComponentImpl,
                                       ActivityRetainedComponentImpl activityRetainedComponentImpl,
                                       l0_2 ownerParam) {
            this.applicationComponentImpl = applicationComponentImpl;
            this.activityRetainedComponentImpl = activityRetainedComponentImpl;
            // Runs after both parent fields are set, because every SwitchingProvider captures them
            // along with this component.
            initializeViewModels(ownerParam);
        }

        // Creates the view model selected by id.
        private static final class SwitchingProvider<T> implements Provider<T> {
            private final ApplicationComponentImpl applicationComponentImpl;

            private final ActivityRetainedComponentImpl activityRetainedComponentImpl;

            private final ViewModelComponentImpl viewModelComponentImpl;

            private final int id;

            SwitchingProvider(ApplicationComponentImpl applicationComponentImpl,
                              ActivityRetainedComponentImpl activityRetainedComponentImpl,
                              ViewModelComponentImpl viewModelComponentImpl, int id) {
                this.applicationComponentImpl = applicationComponentImpl;
                this.activityRetainedComponentImpl = activityRetainedComponentImpl;
                this.viewModelComponentImpl = viewModelComponentImpl;
                this.id = id;
            }

            @SuppressWarnings("unchecked")
            @Override
            public T get() {
                // Each case constructs a new object; shared pieces come from the root's providers,
                // while the function helpers and SocialService are rebuilt per call.
                switch (id) {
                    case 0:
                        // The account-login view model is produced by AccountLoginModule from the
                        // id-0 singleton, not by a constructor here.
                        return (T) AccountLoginModule.create(applicationComponentImpl.branchProvider.get());

                    case 1:
                        // Combines the repository (0), the helper (19), a new URL function and the
                        // value from BranchViewModelModule.
                        return (T) new BranchViewModel(applicationComponentImpl.branchProvider.get(), applicationComponentImpl.branchHelperProvider.get(), applicationComponentImpl.createUrlProvider(), BranchViewModelModule.provide());

                    case 2:
                        // Takes the commentary repository and the UserRepository from the root,
                        // plus three string helpers, one of them bound to the application context.
                        return (T) new CommentaryViewModel(applicationComponentImpl.commentaryRepoProvider.get(), applicationComponentImpl.clientConfigProvider.get(), StringProvider.provide(), applicationComponentImpl.createStringProvider(), TripleStringProvider.provide());

                    case 3:
                        // Needs only context-bound string and drawable functions plus
                        // StringProvider's value, no repositories.
                        return (T) new GalleNexViewModel(applicationComponentImpl.createStringProvider(), StringProvider.provide(), applicationComponentImpl.createDrawableProvider());

                    case 4:
                        return (T) new FirstLaunchCoverViewModel(applicationComponentImpl.branchProvider.get());

                    case 5:
                        // Each magazine picker gets its own new SocialService through
                        // createRepository().
                        return (T) new FlipComposeMagazinePickerViewModel(applicationComponentImpl.createRepository(), ItemListProvider.provide(), SectionListProvider.provide());

                    case 6:
                        // Also builds a new SocialService, along with context-bound string and
                        // drawable functions.
                        return (T) new FlipComposeViewModel(applicationComponentImpl.createRepository(), applicationComponentImpl.createStringProvider(), StringProvider.provide(), applicationComponentImpl.createDrawableProvider());

                    case 7:
                        return (T) new HomeCarouselActivity.HomeViewModel(applicationComponentImpl.branchProvider.get());

                    case 8:
                        return (T) new LaunchViewModel(applicationComponentImpl.branchProvider.get(), applicationComponentImpl.branchHelperProvider.get());

                    case 9:
                        // Reads the mentions repository (root id 20), which is built on its own
                        // SocialService.
                        return (T) new MentionsViewModel(applicationComponentImpl.mentionsRepoProvider.get());

                    case 10:
                        return (T) new RecommendedFollowViewModel(applicationComponentImpl.branchProvider.get());

                    case 11:
                        // The only view model that receives the manager singleton (root id 1).
                        return (T) new SectionFeedViewModel(applicationComponentImpl.branchProvider.get(), applicationComponentImpl.flipboardManagerProvider.get());

                    case 12:
                        // Like id 0, the topic-picker view model comes from a module method fed
                        // with the id-0 singleton.
                        return (T) TopicPickerModule.create(applicationComponentImpl.branchProvider.get());

                    default:
                        // Ids outside 0 to 12 throw AssertionError carrying the id.
                        throw new AssertionError(id);
                }
            }
        }

    }

}
