/* Stand-in for the framework's news service: the repository's data sets of the news tables. */
package pt.bratevex.dif.dem.managers.impl.model;

import pt.bratevex.dif.dem.managers.impl.model.data.News;
import pt.bratevex.dif.dem.managers.impl.model.data.NewsCategory;
import pt.bratevex.dif.dem.managers.impl.model.data.NewsImportance;
import pt.bratevex.dif.dem.managers.impl.model.data.NewsInstitution;
import pt.bratevex.dif.model.dataset.IDataSet;

public class NewsServiceImpl implements INewsService {

    @Override
    public IDataSet<News> getNewsDataSet() {
        return News.getDataSetInstance();
    }

    @Override
    public IDataSet<NewsCategory> getNewsCategoryDataSet() {
        return NewsCategory.getDataSetInstance();
    }

    @Override
    public IDataSet<NewsImportance> getNewsImportanceDataSet() {
        return NewsImportance.getDataSetInstance();
    }

    @Override
    public IDataSet<NewsInstitution> getNewsInstitutionDataSet() {
        return NewsInstitution.getDataSetInstance();
    }
}
